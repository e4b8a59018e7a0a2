/*
 * Lists the moves a dongle can make, each paired with a human-readable label. DongleLocation uses
 * these constants as the keys of its transition maps, naming the step that leads to each target
 * location.
 */
package com.velnenor.cs.ma.domain.dongle;

public enum Action {
    PUT_IN_GLOBAL_STOCK("Put dongle in global stock"),
    PUT_IN_MARKET_STOCK("Put dongle in market stock"),
    PLACE_AT_SERVICE_LOCATION("Place dongle at service location"),
    SET_TO_INTERNAL_USER("Set dongle to internal user"),
    SEND_TO_MARKET_ADMINISTRATOR("Send dongle to market administrator"),
    SEND_TO_GLOBAL_ADMINISTRATOR("Send dongle to global administrator"),
    SEND_TO_INTERNAL_USER("Send dongle to internal user"),
    SEND_TO_SERVICE_LOCATION("Send dongle to service location"),
    CONFIRM_DONGLE_RECEIVED("Confirm dongle received"),
    SHIPMENT_FAILED("Shipment failed"),
    LOST("Mark dongle as lost");

    private final String aDescription;

    private Action(final String description) {
        aDescription = description;
    }

    public String getDescription() {
        return aDescription;
    }

    /**
     * Returns the label rather than the constant name, so printing an action shows its
     * description.
     */
    @Override
    public String toString() {
        return aDescription;
    }

}
