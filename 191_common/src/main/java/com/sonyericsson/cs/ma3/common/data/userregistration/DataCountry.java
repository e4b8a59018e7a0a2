package com.sonyericsson.cs.ma3.common.data.userregistration;

import java.io.Serializable;

/**
 * A country with its states, as known by the server.
 */
public class DataCountry implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the country. */
    public long aCountryId;

    /** The name of the country. */
    public String aName;

    /** The states of the country, empty if it has none. */
    public DataState[] aStates;

    /**
     * Creates a country.
     *
     * @param pCountryId the server id of the country
     * @param pName the name of the country
     * @param pStates the states of the country, empty if it has none
     */
    public DataCountry(long pCountryId, String pName, DataState[] pStates) {
        aCountryId = pCountryId;
        aName = pName;
        aStates = pStates;
    }
}
