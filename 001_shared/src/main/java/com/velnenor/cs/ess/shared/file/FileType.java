/*
 * Lists file kinds, each with a fixed label that getName returns instead of the constant name.
 */
package com.velnenor.cs.ess.shared.file;

public enum FileType
{

    APP_SW("APP-SW"), FSP("FSP"), MS_CDF("MS-CDF"), SIMLOCK("Simlock"), LOADER("Loader"), BOOT("Boot"), QxDM_ENABLE(
            "QxDM Enable"), QxDM_DISABLE("QxDM Disable");

    private final String aName;

    private FileType(String pName)
    {
        this.aName = pName;
    }

    public String getName()
    {
        // For example, MS_CDF gives "MS-CDF" and SIMLOCK gives "Simlock".
        return aName;
    }

}
