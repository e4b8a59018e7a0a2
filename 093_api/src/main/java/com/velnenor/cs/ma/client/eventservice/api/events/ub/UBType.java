package com.velnenor.cs.ma.client.eventservice.api.events.ub;

/**
 * This enum represents the different datatypes of UserBehavior.
 * 
 */
public enum UBType {

    OFFLINE("Offline"),
    ONLINE("Online"),
    SHUTDOWN("Shutdown"),
    MENU_CLICK("MenuClick"),
    COLLECT_LOG_FILES_SAVE("CollectLogFilesSave"),
    UPDATE_SERVICES("UpdateServices"),
    DELETE_SERVICES("DeleteServices"),
    EXPORT_SERVICES("ExportServices"),
    IMPORT_SERVICES("ImportServices"),
    EXTRACT_SERVICE("ExtractService"),
    APPLY_SERVICE_START("ApplyServiceStart"),
    APPLY_SERVICE_END("ApplyServiceEnd"),
    APPLY_SERVICE_START_AUTO("ApplyServiceStartAuto"),
    APPLY_SERVICE_END_EARLY("ApplyServiceEndEarly"),
    AUTOMATIC("Automatic"),
    STARTUP("Startup"),
    AWS_PUBLIC_KEY("AwsPublicKey"),
    COLLECT_LOG_FILES("CollectLogFiles"),
    COLUMN_SELECT_HIDE("ColumnSelectHide"),
    COLUMN_SELECT_SHOW("ColumnSelectShow"),
    DEVICE_SESSION_LOGGING("DeviceSessionLogging"),
    MODEL_PICKER_SHOW("ModelPickerShow"),
    PROXY_AUTH_SHOW("ProxyAuthShow"),
    PRO_CONNECTION("ProConnection"),
    REPORT_CLICK_BUTTON("ReportClickButton"),
    REPORT_CLICK_MENU("ReportClickMenu"),
    SERVICE_DOWNLOADED("ServiceDownloaded"),
    USB_SPEED("UsbSpeed"),
    SINGLE("Single"),
    MULTIPLE("Multiple");

    /**
     * getEventType matches against this key, so keys must stay distinct; a repeated key would make
     * the later constant unreachable.
     */
    private final String aEnventTypeKey;

    /**
     * Constructor that creates a type constant with a key
     *
     * @param value The event type key
     *
     */
    private UBType(String value) {
        aEnventTypeKey = value;
    }

    /**
     * Getter for the event type key
     *
     * @return Text describing the User Behavior event type
     */
    public String getEnventTypeKey() {
        return aEnventTypeKey;
    }

    /**
     * Method to get the event,if the event key matches the event parameter.
     *
     * @param event_key The event key
     *
     * @return UBType
     *
     */
    protected static UBType getEventType(String event_key) {
        // Does a linear scan over all constants in declaration order and returns the first whose
        // key matches exactly, case included.
        for (UBType type : UBType.values()) {

            // Calling equals on the stored key lets a null event_key simply fail to match instead
            // of throwing.
            if (type.getEnventTypeKey().equals(event_key)) {
                return type;
            }
        }
        // Reached for unknown or null keys, so callers must handle null.
        return null;
    }
}
