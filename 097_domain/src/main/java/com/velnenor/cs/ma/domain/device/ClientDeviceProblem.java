package com.velnenor.cs.ma.domain.device;

import com.velnenor.cs.ess.shared.service.DeviceProblem;

/**
 * This is simply a wrapper for {@link DeviceProblem} with client specific naming
 *
 */
public enum ClientDeviceProblem
{
    /**
     * The calculated CDF is unknown
     */
    CDF_UNKNOWN("UNKNOWN_CDF"),

    /**
     * The provided IMEI CDF belongs to another product
     */
    CDF_FROM_OTHER_PRODUCT("CDF_FROM_OTHER_PRODUCT"),

    /**
     * The provided IMEI CDF has wrong hardware version
     */
    CDF_FROM_OTHER_HW_VARIANT("CDF_FROM_OTHER_HW_VARIANT"),

    /**
     * The provided IMEI CDF has the wrong model code
     */
    CDF_FROM_OTHER_MODEL("CDF_FROM_OTHER_MODEL"),

    /**
     * The calculated SPC is unknown
     */
    SPC_UNKNOWN("UNKNOWN_SPC"),

    /**
     * The provided IMEI SPC has wrong product category
     */
    SPC_FROM_OTHER_PRODUCT("SPC_FROM_OTHER_PRODUCT"),

    /**
     * The provided IMEI SPC has wrong hardware variant
     */
    SPC_FROM_OTHER_HW_VARIANT("SPC_FROM_OTHER_HW_VARIANT"),

    /**
     * The provided IMEI SPC has wrong model code
     */
    SPC_FROM_OTHER_MODEL("SPC_FROM_OTHER_MODEL"),

    /**
     * No problem detected in the product
     */
    NO_PROBLEM("NO_PROBLEM"),

    /**
     * End of support
     */
    END_OF_SUPPORT("END_OF_SUPPORT"),

    /**
     * The rollback counter is too high
     */
    ROLLBACK_COUNTER_TOO_HIGH("ROLLBACK_COUNTER_TOO_HIGH"),

    /**
     * The NFC version is too high for a rollback
     */
    ROLLBACK_NFC_VERSION_TOO_HIGH("ROLLBACK_NFC_VERSION_TOO_HIGH");

    /**
     * Client facing key, which differs from the constant name for CDF_UNKNOWN ("UNKNOWN_CDF") and
     * SPC_UNKNOWN ("UNKNOWN_SPC"). Callers must use getKey() and not name() when a key is wanted.
     */
    private final String aClientKey;

    private ClientDeviceProblem(final String pClientKey)
    {
        aClientKey = pClientKey;
    }

    public String getKey()
    {
        return aClientKey;
    }

    /**
     * Translate from the {@link DeviceProblem} to a corresponding {@link ClientDeviceProblem}
     *
     * @param pDeviceProblem the device problem to translate
     * @return the corresponding ClientDeviceProblem, or null if the device problem is null
     */
    public static ClientDeviceProblem translate(final DeviceProblem pDeviceProblem)
    {
        ClientDeviceProblem vClientDeviceProblem = null;

        // A null input yields null rather than NO_PROBLEM.
        if (pDeviceProblem != null)
        {
            switch (pDeviceProblem)
            {
                case CDF_UNKNOWN:
                    vClientDeviceProblem = ClientDeviceProblem.CDF_UNKNOWN;
                    break;
                case CDF_FROM_OTHER_PRODUCT:
                    vClientDeviceProblem = ClientDeviceProblem.CDF_FROM_OTHER_PRODUCT;
                    break;
                case CDF_FROM_OTHER_HW_VARIANT:
                    vClientDeviceProblem = ClientDeviceProblem.CDF_FROM_OTHER_HW_VARIANT;
                    break;
                case CDF_FROM_OTHER_MODEL:
                    vClientDeviceProblem = ClientDeviceProblem.CDF_FROM_OTHER_MODEL;
                    break;
                case SPC_UNKNOWN:
                    vClientDeviceProblem = ClientDeviceProblem.SPC_UNKNOWN;
                    break;
                case SPC_FROM_OTHER_PRODUCT:
                    vClientDeviceProblem = ClientDeviceProblem.SPC_FROM_OTHER_PRODUCT;
                    break;
                case SPC_FROM_OTHER_HW_VARIANT:
                    vClientDeviceProblem = ClientDeviceProblem.SPC_FROM_OTHER_HW_VARIANT;
                    break;
                case SPC_FROM_OTHER_MODEL:
                    vClientDeviceProblem = ClientDeviceProblem.SPC_FROM_OTHER_MODEL;
                    break;
                // Every DeviceProblem value not listed above, including any added later, maps to
                // NO_PROBLEM. END_OF_SUPPORT and the rollback constants are therefore never
                // produced by this method.
                default:
                    vClientDeviceProblem = ClientDeviceProblem.NO_PROBLEM;
            }
        }

        return vClientDeviceProblem;
    }
}
