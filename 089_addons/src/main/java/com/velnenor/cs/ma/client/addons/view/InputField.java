package com.velnenor.cs.ma.client.addons.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Enum containing every possible identifier type, its name, its synonyms and labels to be displayed in the editor.
 *
 */
public enum InputField
{
    /**
     * GUI labels and their 'names'.
     */
    CDF_ID("CDF id:", "CDFId", false, "CDFId", "CDFId"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Arguments: label, default id, calculated flag, then the names this field accepts when
     * matching keys.
     */
    CDF_VER("CDF version:", "CDFVer", false, "CDFVer", "CDFVer"), //$NON-NLS-1$ //$NON-NLS-2$
    SPC("SPC:", "SonyProductCode", false, "SonyProductCode", "SonyProductCode"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    ANDROID_VERSION("Android Version: ", "AndroidVersion", false, "AndroidVersion", "AndroidVersion"),
    APPSW_ID("APPSW id:", "AppSWId", false, "AppSWId", "AppSWId"), //$NON-NLS-1$ //$NON-NLS-2$
    APPSW_VERSION("APPSW version:", "AppSWVer", false, "AppSWVer", "AppSWVer"), //$NON-NLS-1$ //$NON-NLS-2$
    TAC("TAC:", "TAC", false, "TAC", "TAC"), //$NON-NLS-1$ //$NON-NLS-2$
    MODEL("Model:", "Model", false, "Model", "Model"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    /**
     * Calculated fields list only one name, so only that exact key maps to them.
     */
    MODEL_ID("Model id:", "ModelObjectId", true, "ModelObjectId"), //$NON-NLS-1$
    PRODUCT_OBJECT_ID("Product id:", "ProductObjectId", true, "ProductObjectId"), //$NON-NLS-1$        
    SW_AID("Sw aid:", "SW_AID", false, "SW_AID", "SW_AID"), //$NON-NLS-1$ //$NON-NLS-2$
    DRMKEY("DRM key:", "DRMKEY", false, "DRMKEY", "DRMKEY"), //$NON-NLS-1$
    HWCUSTOMIZATION("Hw customization:", "HwCustomizationKey", true, "HwCustomizationKey"),
    HWSETUPKEY("Hw setup:", "HwSetupKey", true, "HwSetupKey"),
    HWVARIANTID("Hw variant id:", "HWVariantId", true, "HWVariantId"),
    /**
     * The two names differ only in letter case, and equals is case-sensitive, so both spellings
     * are listed to be matched.
     */
    HWID("Hw id:", "HwId", false, "HwId", "HWId"),
    SECSTATETYPE("Security state type:", "SecurityStateType", true, "SecurityStateType"),
    SECURITYSTATE("Device Security State: ", "SecurityState", false, "SecurityState"),
    KEYSTORE("Keystore: ", "KeyStore", false, "KeyStore"),
    ROOTED("Device Rooted: ", "Rooted", false, "Rooted"),
    HAS_EVER_BEEN_UNLOCKED("Has Ever Been Unlocked: ", "HasEverBeenUnlocked", false, "HasEverBeenUnlocked"),
    SWCERTIFICATETYPE("SW Cert Type: ", "SoftwareCertificateType", true, "SoftwareCertificateType"),
    ROLLBACK_COUNTER_VBMETA("Rollback counter vbmeta: ", "RollbackCounterVbmeta", false, "RollbackCounterVbmeta");

    /**
     * List of all names (labels) of a certain identifier type.
     */
    final List<String> aNames;

    /**
     * Label to be displayed in the dialog.
     */
    final String aDescription;

    /**
     * Default identifier name of the input field.
     */
    final String aDefaultId;

    /**
     * Indicates if an identifier is calculated or not.
     */
    final boolean aCalculated;

    /**
     * Constructor.
     * 
     * @param pDescription Label to set in GUI.
     * @param pDefaultId Default identifier name of the input field.
     * @param pCalculated Indicates if an identifier is calculated or not.
     * @param pNames '.. any combination of internal names of identifiers'
     */
    InputField(String pDescription, String pDefaultId, boolean pCalculated, String... pNames)
    {
        // Duplicate names given to the constructor are dropped here, while their order is kept.
        aNames = new ArrayList<>();
        for (String vName : pNames)
        {
            if (!aNames.contains(vName))
            {
                aNames.add(vName);
            }
        }
        aDescription = pDescription;
        aDefaultId = pDefaultId;
        aCalculated = pCalculated;
    }

    /**
     * Retrieves a list of all names of this input field.
     * 
     * @return The names without duplicates.
     */
    List<String> getNames()
    {
        // Returns the live mutable list; a change here would affect lookups for every caller.
        return aNames;
    }

    /**
     * Retrieves the description of the input field.
     * 
     * @return The label to be displayed.
     */
    String getDescription()
    {
        return aDescription;
    }

    /**
     * Retrieves input field by name.
     * 
     * @param pIdentifierKey Name of an identifier.
     * @return Recognized input field or <code>null</code> if no input field can be recognized.
     */
    static InputField getInputFieldFromKey(String pIdentifierKey)
    {
        String vName;
        // Checks fields in declaration order and returns the first that matches, so a name shared
        // by two fields always resolves to the earlier one.
        for (InputField vInputField : values())
        {
            for (Iterator<String> vItr = vInputField.getNames().iterator(); vItr.hasNext();)
            {
                vName = vItr.next();
                // The match is exact and case-sensitive; a null key matches nothing and gives
                // null.
                if (vName.equals(pIdentifierKey))
                {
                    return vInputField;
                }
            }
        }
        return null;
    }

    /**
     * Return default id of the input field.
     * 
     * @return The default identifier name.
     */
    public String getDefaultId()
    {
        return aDefaultId;
    }

    /**
     * Checks if an identifier is to be calculated.
     * 
     * @return <code>true</code> if identifier needs to be calculated otherwise <code>false</code>.
     */
    public boolean isCalculated()
    {
        return aCalculated;
    }
}
