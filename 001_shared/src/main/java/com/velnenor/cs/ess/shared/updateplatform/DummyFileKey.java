package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;

/**
 * Dummy keys covering each mix of optional or mandatory, mutable or fixed, idversion or none.
 */
public enum DummyFileKey implements FileKey {

    //@DESCR: A dummy file key for loader
    LOADER,

    //@DESCR: A dummy file key for application
    APP_SW,

    //@DESCR: A dummy file key for FSP
    FSP,

    //@DESCR: MS-CDF
    MS_CDF,

    //@DESCR: Optional mutable idversion
    IDVER_OPT_MUT,

    //@DESCR: Optional mutable none idversion
    NONE_OPT_MUT,

    //@DESCR: Mandatory mutable idversion
    IDVER_MAN_MUT,

    //@DESCR: Mandatory mutable none idversion
    NONE_MAN_MUTABLE,

    //@DESCR: Optional fixed idversion
    IDVER_OPT_FIX,

    //@DESCR: Optional fixed none idversion
    NONE_OPT_FIX,

    //@DESCR: Mandatory fixed idversion
    IDVER_MAN_FIXED,

    //@DESCR: Mandatory fixed none idversion
    NONE_MAN_FIXED;

    /**
     * Returns the constant name unchanged, such as "NONE_MAN_MUTABLE", so the spelling differences
     * between constants carry into the value.
     */
    @Override
    public String getValue() {
        return name();
    }

    @Override
    public boolean isMsCdf() {
        return this == MS_CDF;
    }
}
