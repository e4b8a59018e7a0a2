package com.sonyericsson.cs.ma3.common.data.ng.us;

import java.io.Serializable;
import java.util.List;

/**
 * The scripts found by a search for (update) services.
 */
public class ScriptSearchInfoList implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The scripts. */
    private final List<ScriptSearchInfo> aScripts;

    /**
     * Creates the list.
     *
     * @param pScripts the scripts
     */
    public ScriptSearchInfoList(List<ScriptSearchInfo> pScripts) {
        aScripts = pScripts;
    }

    /**
     * @return the scripts
     */
    public List<ScriptSearchInfo> getScripts() {
        return aScripts;
    }
}
