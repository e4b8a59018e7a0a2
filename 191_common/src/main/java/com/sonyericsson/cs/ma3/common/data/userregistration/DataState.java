package com.sonyericsson.cs.ma3.common.data.userregistration;

import java.io.Serializable;

/**
 * A state of a country, as known by the server.
 */
public class DataState implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the state. */
    public long aStateId;

    /** The name of the state. */
    public String aName;

    /**
     * Creates a state.
     *
     * @param pStateId the server id of the state
     * @param pName the name of the state
     */
    public DataState(long pStateId, String pName) {
        aStateId = pStateId;
        aName = pName;
    }
}
