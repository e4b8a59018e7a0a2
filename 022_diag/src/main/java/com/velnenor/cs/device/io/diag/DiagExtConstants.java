package com.velnenor.cs.device.io.diag;

/**
 * All the DIAG constants.
 */
public interface DiagExtConstants {

    /** Status command OK */
    public static final int STATUS_OK = 0;

    /** Status command in progress */
    public static final int IN_PROGRESS = 1;

    /** First command code */
    public static final byte CMD_CODE = (byte) 0x80;

    /** Second command code */
    public static final byte CMD_CODE_SECOND = 'K';

    /** The subsystem command code */
    public static final byte SUBSYS_ID = (byte) 0xFA;

    /** The subsystem command code for extended ERI */
    public static final byte SUBSYS_ID_ERI = 0x0;

    /** The subsystem command code for dci */
    public static final byte SUBSYS_ID_DCI = 'V';

    /** Subsystem id for getting ext version */
    public static final int SUBSYS_CMD_CODE_DIAG_EXT_VERSION = 0x0;

    /** Subsystem id for reading APN info */
    public static final int SUBSYS_CMD_CODE_APN_READ = 0x10;

    /** Subsystem id for writing APN info */
    public static final int SUBSYS_CMD_CODE_APN_WRITE = 0x11;

    /** Subsystem id for reading test mode info */
    public static final int SUBSYS_CMD_CODE_LTE_TEST_MODE_READ = 0x12;

    /** Subsystem id for writing test mode info */
    public static final int SUBSYS_CMD_CODE_LTE_TEST_MODE_WRITE = 0x13;

    /** Subsystem id for CDMA read */
    public static final int SUBSYS_CMD_CODE_CDMA_ONLY_READ = 0x14;

    /** Subsystem id for CDMA write */
    public static final int SUBSYS_CMD_CODE_CDMA_ONLY_WRITE = 0x15;

    /** Subsystem id for SLPIP read */
    public static final int SUBSYS_CMD_CODE_SLP_IP_READ = 0x20;

    /** Subsystem id for SLPIP write */
    public static final int SUBSYS_CMD_CODE_SLP_IP_WRITE = 0x21;

    /** Subsystem id for SLPPort read */
    public static final int SUBSYS_CMD_CODE_SLP_PORT_READ = 0x22;

    /** Subsystem id for SLPPort write */
    public static final int SUBSYS_CMD_CODE_SLP_PORT_WRITE = 0x23;

    /** Subsystem id for Dm Server read */
    public static final int SUBSYS_CMD_CODE_DM_SERVER_URI_READ = 0x30;

    /** Subsystem id for Dm Server write */
    public static final int SUBSYS_CMD_CODE_DM_SERVER_WRITE = 0x31;

    /** Subsystem id for ERI write */
    public static final int SUBSYS_CMD_CODE_UTS_CMD_ERI_SET = 0xA;

    /** Subsystem id for ERI read */
    public static final int SUBSYS_CMD_CODE_UTS_CMD_ERI_GET = 0x9;

    /** Command code for ERI type info */
    public static final int CMD_CODE_ERI_TYPE_INFO = 0;

    /** Command code for ERI type payload */
    public static final int CMD_CODE_ERI_TYPE_PAYLOAD = 1;

    /** Subsystem id for SIM read */
    public static final int SUBSYS_CMD_CODE_PST_SIM_DOMAIN_READ = 0x52;

    /** Subsystem id for hidden menu read */
    public static final int SUBSYS_CMD_CODE_PST_DIAG_HIDDEN_MENU_READ = 0x02;

    /** Subsystem id for hidden menu write */
    public static final int SUBSYS_CMD_CODE_PST_DIAG_HIDDEN_MENU_WRITE = 0x03;

    /** Subsystem id for speaker read */
    public static final int SUBSYS_CMD_CODE_PST_TEL_SPK_DEFAULT_VIDEO_READ = 0x18;

    /** Subsystem id for speaker write */
    public static final int SUBSYS_CMD_CODE_PST_TEL_SPK_DEFAULT_VIDEO_WRITE = 0x19;

    /** Subsystem id for online portal write */
    public static final int SUBSYS_CMD_CODE_PST_SET_MOBILE_PROVISIONING_URL_WRITE = 0x41;

    /** Subsystem id for online portal read */
    public static final int SUBSYS_CMD_CODE_PST_SET_MOBILE_PROVISIONING_URL_READ = 0x40;

    /** Pos read setting subsystem id */
    public final static int SUBSYS_CMD_CODE_PST_POS_SLP_FQDN_READ = 0x22;

    /** Pos write setting subsystem id */
    public final static int SUBSYS_CMD_CODE_PST_POS_SLP_FQDN_WRITE = 0x23;

    /** Pos ipv6 write setting subsystem id */
    public final static int SUBSYS_CMD_CODE_PST_POS_SLP_IPV6_WRITE = 0x21;

    /** Pos ipv6 read setting subsystem id */
    public final static int SUBSYS_CMD_CODE_PST_POS_SLP_IPV6_READ = 0x20;

    /** public user id read subsystem id */
    public final static int SUBSYS_CMD_CODE_PST_PUBLIC_USER_ID_READ = 0x50;

    /** private user id read subsystem id */
    public final static int SUBSYS_CMD_CODE_PST_PRIVATE_USER_ID_READ = 0x51;

    /**
     * Shares the value 0x00 with SUBSYS_CMD_CODE_DIAG_EXT_VERSION, so the subsystem ID decides
     * which command is meant.
     */
    public final static int SUBSYS_CMD_CODE_PST_MESSAGE_DIGEST_READ = 0x00;

    /** dci request random nonce command */
    public static final int SUBSYS_CMD_CODE_DCI_REQUEST_RANDOM_NONCE = 0x8;

    /** dci temporary override command */
    public static final int SUBSYS_CMD_CODE_DCI_REQUEST_TEMP_OVERRIDE = 0x9;

    /** dci provision cookie command, between the override and its cancel */
    public static final int SUBSYS_CMD_CODE_DCI_PROVISION_COOKIE = 0xa;

    /** dci cancel temporary override */
    public static final int SUBSYS_CMD_CODE_DCI_CANCEL_OVERRIDE = 0xb;
}
