package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.data.userregistration.DataCountry;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataUserType;

/**
 * The different possible types of static data
 */
public class StaticData {
    /**
     * Both arrays are stored as given and are not copied, so changing the caller's arrays changes
     * this data as well.
     */
    public final
    DataUserType[] aUserTypes;
    public final
    DataCountry[] aCountries;

    /**
     * Holds the static data fetched from server
     *
     * @param userTypes all user types fetched from server.
     * @param countries all countries fetched from server.
     */
    public StaticData(DataUserType[] userTypes, DataCountry[] countries) {
        aUserTypes = userTypes;
        aCountries = countries;
    }
}
