package com.sonyericsson.cs.ma3.common.communication.common;

/**
 * Authentication of a request sent to the NG (feedback queue) back end: the NG session id and the
 * user. It carries no service client session id.
 */
public class NGAuthentication extends ServiceClientAuthentication {

    private static final long serialVersionUID = 1L;

    /** The NG session id. */
    private final String aNGSessionId;

    /** The id of the user. */
    private final long aUserId;

    /** The name of the user. */
    private final String aUserName;

    /**
     * Creates an NG authentication.
     *
     * @param pNGSessionId the NG session id
     * @param pUserId the id of the user
     * @param pUserName the name of the user
     */
    public NGAuthentication(String pNGSessionId, long pUserId, String pUserName) {
        super(null);
        aNGSessionId = pNGSessionId;
        aUserId = pUserId;
        aUserName = pUserName;
    }

    /**
     * Gets the NG session id.
     *
     * @return the NG session id
     */
    public String getNGSessionId() {
        return aNGSessionId;
    }

    /**
     * Gets the id of the user.
     *
     * @return the user id
     */
    public long getUserId() {
        return aUserId;
    }

    /**
     * Gets the name of the user.
     *
     * @return the user name
     */
    public String getUserName() {
        return aUserName;
    }
}
