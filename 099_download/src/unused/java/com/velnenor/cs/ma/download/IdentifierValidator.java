package com.velnenor.cs.ma.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class that validates an identifier list against different use cases when performing distribution searches
 * against the ESS back-end.
 *
 */
public class IdentifierValidator {

    /**
     * Enum used to describe all the different use cases when validating that a given list of
     * {@link com.velnenor.cs.ma.client.api.identifier.ProductIdentifier}s are appropriate to execute against the
     * ESS back-end.
     */
    public enum UseCase {
        /**
         * Use case for product synchronization
         */
        MATCH,
        /**
         * Use case for pre-downloading a specific release package
         */
        PRE_DOWNLOAD
    };


    /** Logger for this class. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Validates that the given list of identifiers is correct for the given use case.
     * 
     * @param aUseCase
     *            the to the ESS use case equivalent use case, as defined in {@link UseCase}.
     * @param aIdentifierListToVerify
     *            a Map containing identifiers to use in distribution search, with keys being the the ID names defined
     *            by ESS, and values being IDs as fetched by product listing plug-ins.
     * @return true if the given list contains all the specified identifiers for the given use case, otherwise false.
     */
    public static boolean isIdentifierListValid(final UseCase aUseCase,
            final Map<String, String> aIdentifierListToVerify) {

        return IdentifierValidatorInternal.isIdentifierListValid(aUseCase, aIdentifierListToVerify);
    }

    /**
     * Enum describing identifier optionality for different ESS distribution search use cases.
     *
     */
    private enum IdentifierOptionality {
        /**
         * Only the CDF id is added with a default when missing, and the default is an empty
         * string; every other entry uses the two-argument constructor, which never adds anything.
         */
        CDF_ID_MANDATORY("CDFId", true, true, ""),
        HW_SETUP_KEY_MANDATORY("HwSetupKey", true),
        HW_VARIANT_ID_MANDATORY("HWVariantId", true),
        PRODUCT_OBJECT_ID_MANDATORY("ProductObjectId", true),
        /**
         * Two constants share the name "SecurityStateType" with different optionality, so each use
         * case picks the one it needs; a use case should list only one of them.
         */
        SECURITY_STATE_TYPE_OPTIONAL("SecurityStateType", false),
        SECURITY_STATE_TYPE_MANDATORY("SecurityStateType", true),
        HW_CUSTOMIZATION_KEY_OPTIONAL("HwCustomizationKey", false),
        MODEL_OBJECT_ID_OPTIONAL("ModelObjectId", false);

        private final String aIdentifierName;
        private final boolean aMandatory;
        private final boolean aAddIfMissing;
        private final String aValueToAddIfMissing;

        IdentifierOptionality(final String aIdentifierNameP, final boolean aMandatoryP) {
            this.aIdentifierName = aIdentifierNameP;
            this.aMandatory = aMandatoryP;
            aAddIfMissing = false;
            aValueToAddIfMissing = "";
        }

        IdentifierOptionality(final String aIdentifierNameP, final boolean aMandatoryP, final boolean aAddIfMissingP,
                final String aValueToAddIfMissingP) {
            this.aIdentifierName = aIdentifierNameP;
            this.aMandatory = aMandatoryP;
            this.aAddIfMissing = aAddIfMissingP;
            this.aValueToAddIfMissing = aValueToAddIfMissingP;
        }

        /**
         * @return the identifier name.
         */
        String getIdentifierName() {
            return aIdentifierName;
        }

        /**
         * @return true if the identifier is mandatory, otherwise false.
         */
        boolean isMandatory() {
            return aMandatory;
        }

        /**
         * @return true if the identifier should be added to the identifier list if it is mandatory but missing.
         */
        boolean isToBeAddedIfMissing() {
            return aAddIfMissing;
        }

        /**
         * @return the value to add to the identifier list if the identifier should be added but is missing.
         */
        String getValueToAddIfMissing() {
            return aValueToAddIfMissing;
        }
    }

    /**
     * Enum which holds information of which identifiers are optional and mandatory for a given ESS distribution search
     * use case.
     *
     */
    private enum IdentifierValidatorInternal {
        MATCH(UseCase.MATCH,
                // ProductIdentifiers
                IdentifierOptionality.CDF_ID_MANDATORY,
                IdentifierOptionality.HW_SETUP_KEY_MANDATORY,
                IdentifierOptionality.HW_VARIANT_ID_MANDATORY,
                IdentifierOptionality.PRODUCT_OBJECT_ID_MANDATORY,
                // SecurityStateProperties
                IdentifierOptionality.SECURITY_STATE_TYPE_MANDATORY,
                // Optional identifiers:
                IdentifierOptionality.HW_CUSTOMIZATION_KEY_OPTIONAL,
                IdentifierOptionality.MODEL_OBJECT_ID_OPTIONAL),
        PRE_DOWNLOAD(UseCase.PRE_DOWNLOAD,
                IdentifierOptionality.CDF_ID_MANDATORY,
                IdentifierOptionality.PRODUCT_OBJECT_ID_MANDATORY,
                IdentifierOptionality.SECURITY_STATE_TYPE_OPTIONAL);

        /** List of identifiers (i.e. 'IdentifierOptionality' instances) valid for this use case. */
        private final List<IdentifierOptionality> aIdentifierOptionality;
        /** Identifies the ESS use case that this IdentifierValidator use case instance represents. */
        private final UseCase aEssUseCase;

        IdentifierValidatorInternal(final UseCase aEssUseCaseP, final IdentifierOptionality... aIdentifierOptionalityP) {
            this.aEssUseCase = aEssUseCaseP;
            // The varargs order becomes the check order, and so the order of the warning and debug
            // log lines.
            this.aIdentifierOptionality = Arrays.asList(aIdentifierOptionalityP);
        }

        /**
         * Gets the list of identifiers for a given IdentifierValidator ESS use case.
         * 
         * @param aEssUseCase
         *            the given ESS use case.
         * @return the list of identifiers valid for the given use case, or null if no valid ESS use case is found.
         */
        static List<IdentifierOptionality> getIdentifierOptionalityFromEssUseCase(final UseCase aEssUseCase) {
            // A linear scan is fine here because there are only two entries, each mapped to
            // exactly one UseCase.
            for (final IdentifierValidatorInternal useCase : values()) {
                if (useCase.aEssUseCase.equals(aEssUseCase)) {
                    return useCase.aIdentifierOptionality;
                }
            }
            // Returns null for any UseCase with no entry here; the caller treats that as valid.
            return null;
        }

        /**
         * Checks if the given list of identifiers is correct for the given use case. For the MATCH use case, missing
         * mandatory identifiers that have a default value are added to the given map.
         * 
         * @param aUseCase
         *            the given use case.
         * @param aIdentifierListToVerify
         *            a Map containing identifiers to use in distribution search, with keys being the the ID names
         *            defined by ESS, and values being IDs as fetched by product listing plug-ins.
         * @return true if the given list contains all the specified identifiers for the given use case or if the use
         *         case is not present in this IdentifierValidator, otherwise false.
         */
        static boolean isIdentifierListValid(final UseCase aUseCase, final Map<String, String> aIdentifierListToVerify) {
            final List<IdentifierOptionality> identifierOptionality = getIdentifierOptionalityFromEssUseCase(aUseCase);
            // This key set is a live view of the map, so keys added further down become visible to
            // later contains checks in the same loop.
            final Set<String> essIdentifiers = aIdentifierListToVerify.keySet();
            boolean validList = true;

            // Check if use case is present
            if (identifierOptionality == null) {
                // An unmapped use case is accepted with no checks and the map is left unchanged.
                return true;
            }
            // Loop over all known identifiers
            for (final IdentifierOptionality identifierOpt : identifierOptionality) {
                // Verify that mandatory identifiers are present
                if (identifierOpt.isMandatory()) {
                    if (!essIdentifiers.contains(identifierOpt.getIdentifierName())) {
                        aLogger.warn(DownloadErrorCodes.EC_A6_B04, "Mandatory identifier '"
                                + identifierOpt.getIdentifierName()
                                + "' does not exist among identifiers to use for ESS dist search.");
                        // The result stays false even when a default is filled in below, so the
                        // caller is told the input was incomplete while the map has still been
                        // repaired. For example, a MATCH map without "CDFId" gets "CDFId" mapped
                        // to "", and the method returns false.
                        validList = false;
                        // Only MATCH fills in defaults; PRE_DOWNLOAD with a missing CDF id fails
                        // without changing the map.
                        if (UseCase.MATCH.equals(aUseCase) && identifierOpt.isToBeAddedIfMissing()) {
                            aLogger.debug("Adding missing identifier '" + identifierOpt.getIdentifierName()
                                    + "' to dist search with value '" + identifierOpt.getValueToAddIfMissing() + "'");
                            // This writes into the caller's map, so it must be mutable when the
                            // use case is MATCH and a defaulted identifier is missing.
                            aIdentifierListToVerify.put(identifierOpt.getIdentifierName(),
                                    identifierOpt.getValueToAddIfMissing());
                        }
                    }
                } else {
                    // Log if optional identifiers are missing
                    if (!essIdentifiers.contains(identifierOpt.getIdentifierName())) {
                        // A missing optional identifier is only logged at debug level and never
                        // affects the result.
                        aLogger.debug("Optional identifier '" + identifierOpt.getIdentifierName()
                                + "' does not exist among identifiers to use for ESS dist search.");
                    }
                }
            }
            return validList;
        }
    }

}
