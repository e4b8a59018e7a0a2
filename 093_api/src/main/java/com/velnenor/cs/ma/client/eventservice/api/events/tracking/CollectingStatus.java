/*
 * Lists data-collection outcomes, each with human-readable text from getName.
 * TrackingCollectionStatusEvent reports the constant name, such as SUCCESFUL, rather than this
 * text.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

public enum CollectingStatus {

    NOT_APPLICABLE("Not Applicable"),
    NOT_ENABLED("Not Enabled"),
    NOT_CONFIGURED("Not Configured"),
    SUCCESFUL("Successful"),
    FAILED("Failed"),
    COLLECTOR_FULL("Collector full"),
    OFFLINE("Offline execution of online service"),
    NO_DATA("No data")
    ;

    private final String aName;

    private CollectingStatus(String pName) {
        aName = pName;
    }

    public String getName() {
        return aName;
    }
}
