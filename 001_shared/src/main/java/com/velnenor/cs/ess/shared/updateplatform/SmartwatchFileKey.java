/*
 * Gives the two smartwatch file keys, each of whose value is its constant name.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;

public enum SmartwatchFileKey implements FileKey {

    //@DESCR: Application
    APP_SW,

    //@DESCR: Loader
    LOADER;

    @Override
    public String getValue() {
        return name();
    }

    @Override
    public boolean isMsCdf() {
        // Neither smartwatch key counts as MS-CDF, so this is false for both.
        return false;
    }
}
