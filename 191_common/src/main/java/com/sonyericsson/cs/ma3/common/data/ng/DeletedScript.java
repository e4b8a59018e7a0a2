package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;

/**
 * The scripts deleted on the server, and when the last one was deleted.
 */
public class DeletedScript implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server ids of the deleted scripts. */
    private final long[] aScriptIds;

    /** When the last script was deleted, in milliseconds since the epoch. */
    private final long aLastUpdated;

    /**
     * Creates the deleted scripts.
     *
     * @param pScriptIds the server ids of the deleted scripts
     * @param pLastUpdated when the last script was deleted, in milliseconds since the epoch
     */
    public DeletedScript(long[] pScriptIds, long pLastUpdated) {
        aScriptIds = pScriptIds;
        aLastUpdated = pLastUpdated;
    }

    /**
     * @return the server ids of the deleted scripts
     */
    public long[] getScriptIds() {
        return aScriptIds;
    }

    /**
     * @return when the last script was deleted, in milliseconds since the epoch
     */
    public long getLastUpdated() {
        return aLastUpdated;
    }
}
