package com.velnenor.cs.ma.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Validator class for checking which product identifiers are available and which
 * of those that are mandatory for each ESS use-case to function properly.
 *
 * Please note that currently only the use-cases MATCH and PRE_DOWNLOAD are supported & represented
 * in this class.
 *
 */
public class IdentifierValidator {

    public enum UseCase {
        MATCH, PRE_DOWNLOAD
    };

    /**
     * This enum represents all possible identifiers useful for performing ESS dist search
     *
     */
    private enum IdentifierOptionality {
        /**
         * SecurityStateType appears twice with opposite optionality, so each use case picks the
         * entry it needs rather than sharing one rule.
         */
        CDF_ID_OPTIONAL("CDFId", false),
        HW_SETUP_KEY_MANDATORY("HwSetupKey", true),
        HW_VARIANT_ID_MANDATORY("HWVariantId", true),
        PRODUCT_OBJECT_ID_MANDATORY("ProductObjectId", true),
        SECURITY_STATE_TYPE_OPTIONAL("SecurityStateType", false),
        SECURITY_STATE_TYPE_MANDATORY("SecurityStateType", true),
        HW_CUSTOMIZATION_KEY_OPTIONAL("HwCustomizationKey", false),
        MODEL_OBJECT_ID_OPTIONAL("ModelObjectId", false),;

        private final String aIdentifierName;
        private final boolean aMandatory;
        private final boolean aAddIfMissing;
        private final String aValueToAddIfMissing;

        /**
         * Entries made with this constructor are never added when missing, so their fill-in value
         * is the empty string and is never used.
         */
        IdentifierOptionality(String pIdentifierName, boolean pMandatory) {
            aIdentifierName = pIdentifierName;
            aMandatory = pMandatory;
            aAddIfMissing = false;
            aValueToAddIfMissing = "";
        }

        IdentifierOptionality(String pIdentifierName, boolean pMandatory,
                boolean pAddIfMissing, String pValueToAddIfMissing) {
            aIdentifierName = pIdentifierName;
            aMandatory = pMandatory;
            aAddIfMissing = pAddIfMissing;
            aValueToAddIfMissing = pValueToAddIfMissing;
        }

        String getIdentifierName() {
            return aIdentifierName;
        }

        boolean isMandatory() {
            return aMandatory;
        }

        boolean isToBeAddedIfMissing() {
            return aAddIfMissing;
        }

        String getValueToAddIfMissing() {
            return aValueToAddIfMissing;
        }

    }

    /**
     * Maps each UseCase to the identifiers it checks. A UseCase with no entry here falls through
     * to null in the lookup and passes validation.
     */
    private enum IdentifierValidatorInternal {
        MATCH(UseCase.MATCH, IdentifierOptionality.CDF_ID_OPTIONAL,
                IdentifierOptionality.HW_SETUP_KEY_MANDATORY,
                IdentifierOptionality.HW_VARIANT_ID_MANDATORY,
                IdentifierOptionality.PRODUCT_OBJECT_ID_MANDATORY,
                IdentifierOptionality.SECURITY_STATE_TYPE_MANDATORY,
                IdentifierOptionality.HW_CUSTOMIZATION_KEY_OPTIONAL,
                IdentifierOptionality.MODEL_OBJECT_ID_OPTIONAL),
        PRE_DOWNLOAD(UseCase.PRE_DOWNLOAD, IdentifierOptionality.CDF_ID_OPTIONAL,
                IdentifierOptionality.PRODUCT_OBJECT_ID_MANDATORY,
                IdentifierOptionality.SECURITY_STATE_TYPE_OPTIONAL);

        private final List<IdentifierOptionality> aIdentifierOptionality;
        private final UseCase aEssUseCase;

        IdentifierValidatorInternal(UseCase pEssUseCase,
                IdentifierOptionality ... pIdentifierOptionality) {
            aEssUseCase = pEssUseCase;
            aIdentifierOptionality = Arrays.asList(pIdentifierOptionality);
        }

        /**
         * Returns the first entry whose use case matches, or null when none does.
         */
        static List<IdentifierOptionality> getIdentifierOptionalityFromEssUseCase(
                UseCase pEssUseCase) {
            for (IdentifierValidatorInternal vIdentifierValidator
                    : IdentifierValidatorInternal.values()) {
                if (vIdentifierValidator.aEssUseCase.equals(pEssUseCase)) {
                    return vIdentifierValidator.aIdentifierOptionality;
                }
            }
            return null;
        }

        /**
         * Performs a validation for the provided use-case that the list of identifiers
         * suffice for running ESS dist search, i.e. contain all mandatory identifiers.
         *
         * The operation can also optionally add certain predefined missing identifiers to the
         * identifier list for some use-cases.
         *
         * @param pEssUseCase Define which use-case the identifier validation should be performed for
         * @param pProductIdentifiers Provide the list of identifiers to use in the search
         * @return true if the provided list of identifiers is conformant with the chosen pre-defined
         *              use-case, i.e. contains all needed identifiers for constructing a valid
         *              ESS dist search query.
         *          false if the validation failed.
         *
         */
        static boolean isIdentifierListValid(UseCase pEssUseCase,
                Map<String, String> pProductIdentifiers) {
            // The key set is a live view of the map, so identifiers added further down show up in
            // it.
            List<IdentifierOptionality> vIdentifierOptionalityList
                = getIdentifierOptionalityFromEssUseCase(pEssUseCase);
            Set<String> vProductIdentifierKeySet = pProductIdentifiers.keySet();
            boolean vIsValid = true;

            // A use case with no identifier list is treated as valid, not rejected.
            if (null == vIdentifierOptionalityList) {
                return true;
            }

            for (IdentifierOptionality pIdentifier : vIdentifierOptionalityList) {
                if (pIdentifier.isMandatory()) {
                    if (!vProductIdentifierKeySet.contains(pIdentifier.getIdentifierName())) {
                        aLogger.warn(DownloadErrorCodes.EC_A6_B04, "Mandatory identifier '"
                                + pIdentifier.getIdentifierName()
                                + "' does not exist among identifiers to use for ESS dist search.");
                        // The list stays invalid even when the missing identifier is filled in
                        // below, so the caller still sees false for that call.
                        vIsValid = false;

                        // Filling in happens only for MATCH and only for entries built with the
                        // four-argument constructor; the caller's map is changed in place, so it
                        // must be mutable.
                        if (UseCase.MATCH.equals(pEssUseCase)
                                && pIdentifier.isToBeAddedIfMissing()) {
                            aLogger.debug("Adding missing identifier '"
                                    + pIdentifier.getIdentifierName()
                                    + "' to dist search with value '"
                                    + pIdentifier.getValueToAddIfMissing()
                                    + "'");
                            pProductIdentifiers.put(pIdentifier.getIdentifierName(),
                                    pIdentifier.getValueToAddIfMissing());
                        }
                    }
                } else {
                    // Missing optional identifiers are only logged and never affect the result.
                    if (!vProductIdentifierKeySet.contains(pIdentifier.getIdentifierName())) {
                        aLogger.debug("Optional identifier '" + pIdentifier.getIdentifierName()
                                + "' does not exist among identifiers to use for ESS dist search.");
                    }
                }
            }
            return vIsValid;
        }

    }

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Returns true when every mandatory identifier for the use case is a key in the map. The map
     * may be changed in place (see the MATCH case).
     */
    public static boolean isIdentifierListValid(UseCase pEssUseCase,
            Map<String, String> pProductIdentifiers) {
        return IdentifierValidatorInternal.isIdentifierListValid(pEssUseCase, pProductIdentifiers);
    }
}
