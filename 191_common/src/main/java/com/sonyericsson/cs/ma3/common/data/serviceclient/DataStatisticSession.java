package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;
import java.util.Map;

/**
 * The statistics of an application session: the client and its environment, and the service
 * executions of the session.
 */
public class DataStatisticSession implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The local id of the session. */
    public int aSessionId;

    /** The operating system of the client. */
    public String aOs;

    /** The patch level of the operating system. */
    public String aOsPatchLevel;

    /** The service executions of the session. */
    public DataStatisticExecution[] aSessionExcecutions;

    /** The version of the client platform. */
    public String aMa3Version;

    /** The version of the latest installed installation package. */
    public String aMa3InstallPaclVersion;

    /** The id the server gave the session, -1 if not yet reported. */
    public int aServerSessionId;

    /** The type of the client. */
    public String aClientType;

    /** The id of the client application. */
    public String aClientApplicationId;

    /** The id of the client. */
    public String aClientId;

    /** The next generation session id. */
    public String aNgSessionId;

    /** Further attributes of the session. */
    public Map<String, String> aSessionAttributes;

    /**
     * Creates the statistics of a session.
     *
     * @param pSessionId the local id of the session
     * @param pOs the operating system of the client
     * @param pOsPatchLevel the patch level of the operating system
     * @param pSessionExcecutions the service executions of the session
     * @param pMa3Version the version of the client platform
     * @param pMa3InstallPaclVersion the version of the latest installed installation package
     * @param pServerSessionId the id the server gave the session, -1 if not yet reported
     * @param pClientType the type of the client
     * @param pClientApplicationId the id of the client application
     * @param pClientId the id of the client
     * @param pNgSessionId the next generation session id
     * @param pSessionAttributes further attributes of the session
     */
    public DataStatisticSession(int pSessionId, String pOs, String pOsPatchLevel,
            DataStatisticExecution[] pSessionExcecutions, String pMa3Version,
            String pMa3InstallPaclVersion, int pServerSessionId, String pClientType,
            String pClientApplicationId, String pClientId, String pNgSessionId,
            Map<String, String> pSessionAttributes) {
        aSessionId = pSessionId;
        aOs = pOs;
        aOsPatchLevel = pOsPatchLevel;
        aSessionExcecutions = pSessionExcecutions;
        aMa3Version = pMa3Version;
        aMa3InstallPaclVersion = pMa3InstallPaclVersion;
        aServerSessionId = pServerSessionId;
        aClientType = pClientType;
        aClientApplicationId = pClientApplicationId;
        aClientId = pClientId;
        aNgSessionId = pNgSessionId;
        aSessionAttributes = pSessionAttributes;
    }
}
