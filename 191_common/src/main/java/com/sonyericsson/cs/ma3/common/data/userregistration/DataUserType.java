package com.sonyericsson.cs.ma3.common.data.userregistration;

import java.io.Serializable;

/**
 * A type of user, as known by the server.
 */
public class DataUserType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the user type. */
    public long aUserTypeId;

    /** The name of the user type. */
    public String aName;

    /**
     * Creates a user type.
     *
     * @param pUserTypeId the server id of the user type
     * @param pName the name of the user type
     */
    public DataUserType(long pUserTypeId, String pName) {
        aUserTypeId = pUserTypeId;
        aName = pName;
    }
}
