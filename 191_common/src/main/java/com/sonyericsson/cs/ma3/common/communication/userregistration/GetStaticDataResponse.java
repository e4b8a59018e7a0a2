package com.sonyericsson.cs.ma3.common.communication.userregistration;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataCountry;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataUserType;

/**
 * Response to a {@link GetStaticDataRequest}.
 */
public class GetStaticDataResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The user types. */
    private final DataUserType[] aUserTypes;

    /** The countries, with their states. */
    private final DataCountry[] aCountries;

    /**
     * Creates the response.
     *
     * @param pUserTypes the user types
     * @param pCountries the countries, with their states
     */
    public GetStaticDataResponse(DataUserType[] pUserTypes, DataCountry[] pCountries) {
        aUserTypes = pUserTypes;
        aCountries = pCountries;
    }

    /**
     * Gets the user types.
     *
     * @return the user types
     */
    public DataUserType[] getUserTypes() {
        return aUserTypes;
    }

    /**
     * Gets the countries, with their states.
     *
     * @return the countries, with their states
     */
    public DataCountry[] getCountries() {
        return aCountries;
    }
}
