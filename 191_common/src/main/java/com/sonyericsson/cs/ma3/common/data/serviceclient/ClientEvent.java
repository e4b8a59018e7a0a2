package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * An event that happened in the client, e.g. a count of an error code, reported to the server.
 */
public class ClientEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The type of the event. */
    private final String aType;

    /** The name of the event. */
    private final String aName;

    /** Details of the event, may be <code>null</code>. */
    private final String aDetails;

    /** When the event happened, in milliseconds since the epoch. */
    private final long aTimestamp;

    /**
     * Creates an event.
     *
     * @param pType the type of the event
     * @param pName the name of the event
     * @param pDetails details of the event, may be <code>null</code>
     * @param pTimestamp when the event happened, in milliseconds since the epoch
     */
    public ClientEvent(String pType, String pName, String pDetails, long pTimestamp) {
        aType = pType;
        aName = pName;
        aDetails = pDetails;
        aTimestamp = pTimestamp;
    }

    @Override
    public String toString() {
        return "ClientEvent [type=" + aType + ", name=" + aName + ", details=" + aDetails
                + ", timestamp=" + aTimestamp + "]";
    }
}
