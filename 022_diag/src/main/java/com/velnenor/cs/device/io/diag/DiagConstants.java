package com.velnenor.cs.device.io.diag;

import com.velnenor.cs.osdeviceservice.api.VidPid;

public interface DiagConstants
{
    /** constant for DIAG protocol */
    public static final String PROTOCOL_DIAG = "PROTOCOL_DIAG";

    /** VID/PID combination for DIAG ports */
    public static final VidPid[] DIAG_VIDPIDS =
    {
            new VidPid(0x1234, 0x1234)
    };

    /** Result codes for library operations */
    public enum QLIB_RESULT_CODES
    {
        /**
         * The ordinal of each value lines up with the numeric result code, so the order must stay
         * as it is.
         */
        ERROR_FREE,
        MSXML_FAILED_TO_INSTANTIATE,
        MSXML_FAILED_TO_LOAD_SRC,
        MSXML_FAILED_TO_SAVE_SRC,
        MSXML_FAILED_TO_LOAD_DEF,
        SOURCE_XML_VALIDATION_FAILED,
        DEF_XML_VALIDATION_FAILED,
        FAILED_TO_OPEN_QCN,
        INDEX_OUT_OF_BOUND,
        NV_ITEM_NOT_DEFINED,
        NV_ITEM_NO_VALUE,
        NV_ITEM_FAILED_TO_SET_VALUE,
        NV_ITEM_FAILED_TO_GET_VALUE,
        NV_ITEM_REDEFINED,
        FAILED_TO_OPEN_SRC,
        FAILED_TO_OPEN_QDF,
        FAILED_TO_CONNECT_TO_MOBILE,
        FAILED_TO_OPEN_HTML,
        FAILED_TO_OPEN_QCN_STORAGE,
        FAILED_TO_OPEN_FILTER_FILE,
        FAILED_TO_READ_ITEM_FROM_QCN_FILE,
        FAILED_TO_READ_ITEM_FROM_SRC_FILE,
        NVTool_UNKNOWN,
    };

    /**
     * The ordinal matches the numeric chain type given in each trailing comment, so reordering
     * would change the values sent.
     */
    public static enum RX_PATH
    {
        _LTE_RX_CHAIN_TYPE_NO_ACTION, /*    0: No Action */
        _LTE_RX_CHAIN_TYPE_ENABLE_RX0_ONLY, /*    1: Enable RX0 only */
        _LTE_RX_CHAIN_TYPE_ENABLE_RX1_ONLY, /*    2: Enable RX1 only */
        _LTE_RX_CHAIN_TYPE_ENABLE_RX0_AND_RX1, /*    3: Enable RX0 and RX1 */
        /**
         * Value 4 is a second no-action entry that exists only to keep later ordinals in place.
         */
        _LTE_RX_CHAIN_TYPE_NO_ACTION2, /*    4: No Action */
        _LTE_RX_CHAIN_TYPE_DISABLE_RX0_ONLY, /*    5: Disable RX0 only */
        _LTE_RX_CHAIN_TYPE_DISABLE_RX1_ONLY, /*    6: Disable RX1 only */
        _LTE_RX_CHAIN_TYPE_DISABLE_RX0_AND_RX1, /*    7: Disable RX0 and RX1 */
        /**
         * The end marker carries ordinal 8 and is not a valid action.
         */
        _LTE_RX_CHAIN_TYPE_END_OF_ENUM,
    };

    /** SIM constants */
    public static final byte UIM_DIAG_CMD_CODE = (byte) 0x80;
    /**
     * Used together with UIM_DIAG_CMD_CODE to address the UIM diag subsystem.
     */
    public static final byte DIAG_SUBSYS_UIMDIAG = (byte) 0x21;

    /** Command operation status. Valid for all commands */
    public static final int CMD_STATUS_OK = 0;

    /** Additional constants for the SIM */

    /** Register/de-register event to client ID */
    public static final int UIMDIAG_CLIENT_ID_AND_EVT_REG_CMD = 64000;
    /**
     * Register and deregister use consecutive codes, 64000 and 64001.
     */
    public static final int UIMDIAG_CLIENT_ID_AND_EVT_DEREG_CMD = 64001;

    /** MMGSDI session commands */
    public static final int UIMDIAG_MMGSDI_SESSION_OPEN_CMD = 64002;
    /**
     * Codes are not contiguous; 64004 to 64006 are not defined here.
     */
    public static final int UIMDIAG_MMGSDI_SESSION_CLOSE_CMD = 64003;
    /**
     * Used to verify a PIN on an open session.
     */
    public static final int UIMDIAG_MMGSDI_SESSION_VERIFY_PIN_CMD = 64007;

    /** File commands*/
    public static final int UIMDIG_MMGSDI_SESSION_READ_RECORD_CMD = 64013;
    /**
     * Read record uses 64013 and read transparent uses 64014.
     */
    public static final int UIMDIAG_MMGSDI_SESSION_READ_TRANSPARENT_CMD = 64014;

    /**
     * The UIMDIG prefix on the record commands is spelled as it stands, so references must use the
     * same spelling.
     */
    public static final int UIMDIG_MMGSDI_SESSION_WRITE_RECORD_CMD = 64015;
    /**
     * Write codes follow the read codes, 64015 and 64016.
     */
    public static final int UIMDIAG_MMGSDI_SESSION_WRITE_TRANSPARENT_CMD = 64016;

    /** MMGSDI session ID -  for use with SESSION_OPEN command */
    public static final int UIMDIAG_MMGSDI_1X_PROV_PRI_SESSION = 1;
    /**
     * Pass one of these session IDs to the SESSION_OPEN command.
     */
    public static final int UIMDIAG_MMGSDI_NON_PROV_SESSION_SLOT_1 = 4;

}
