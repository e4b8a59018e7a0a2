/*
 * Holds the reply to the version command as a set of named string tags. decodeFromStream hands the
 * raw reply bytes to TagsHelper.decodeTags, then keeps both the resulting Properties and that same
 * byte array, which getOriginalPayloadBytes returns. The public constants are tag names, plus a
 * few tag values, that callers look up in getTags(). Equality compares only the tags.
 */
package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Response;
import com.velnenor.cs.device.io.s1.protocol.communication.TagsHelper;

import java.util.Properties;

/**
 * S1 version response, holding the version information as decoded tags.
 */
public class VersionResponse extends S1Response
{
    /**
     * Tag names are the keys of the Properties returned by getTags(). Values come back as strings,
     * so a tag that is absent yields null from Properties.getProperty.
     */
    public static final String TAG_NAME_PROT_VER = "PROT_VER";

    /**
     * These are strings, not numbers, so comparing a PROT_VER tag against them is textual and
     * needs the leading zero.
     */
    public static final String TAG_VALUE_PROT_VER_1 = "01";
    public static final String TAG_VALUE_PROT_VER_4 = "04";

    public static final String TAG_NAME_ID = "ID";
    public static final String TAG_NAME_VERSION = "VER";
    public static final String TAG_NAME_TYPE = "TYPE";
    public static final String TAG_VALUE_TYPE_EROM = "S1_EROM";
    public static final String TAG_VALUE_TYPE_BOOT = "S1_BOOT";
    public static final String TAG_VALUE_TYPE_PRELOADER = "S1_PRELOADER";
    public static final String TAG_VALUE_TYPE_LOADER = "S1_LOADER";
    public static final String TAG_NAME_EROM_AID = "EROM_AID";
    public static final String TAG_NAME_BOOT_AID = "BOOT_AID";
    public static final String TAG_NAME_LOADER_AID = "LOADER_AID";
    public static final String TAG_NAME_SOFTWARE_AID = "SW_AID";
    public static final String TAG_NAME_PUBLIC_KEY_HASH = "HASH_PUB_KEY";
    public static final String TAG_NAME_DEV_ID = "DEV_ID";
    public static final String TAG_NAME_MAN_ID = "MAN_ID";
    public static final String TAG_NAME_MEMDEVS = "MEMDEVS";
    public static final String TAG_NAME_IMEI = "IMEI";
    public static final String TAG_NAME_UNIQUE_DEVICE_ID = "UNIQUE_DEVICE_ID";
    public static final String TAG_NAME_SIN_VERSION = "SIN_VER";
    public static final String TAG_NAME_AUTHENTICATE_VERSION = "AUTH_MET";
    public static final String TAG_NAME_EROM_ROOT = "EROM_ROOT";
    public static final String TAG_NAME_LOADER_ROOT = "LOADER_ROOT";
    public static final String TAG_NAME_HW_CONF_ROOT = "HW_CONF_ROOT";
    public static final String TAG_NAME_SIM_LOCK_ROOT = "SIM_LOCK_ROOT";
    public static final String TAG_NAME_SW_ROOT = "SW_ROOT";
    public static final String TAG_NAME_MAX_PKT_SZ = "MAX_PKT_SZ";
    public static final String TAG_NAME_CXC = "CXC";
    public static final String TAG_NAME_SIMLOCK_TAMPERED_STATUS = "SIMLOCK_TAMP";
    public static final String TAG_NAME_PRODUCT_ID = "PROD_ID";
    public static final String TAG_NAME_ROOTING_STATUS = "ROOTING_STATUS";
    public static final String TAG_NAME_REMOTE_LOCK_STATUS = "REMOTE_LOCK";
    public static final String TAG_NAME_HW_CONFIG = "HW_CONFIG";
    public static final String TAG_NAME_HW_CONFIG_VER = "HW_CONFIG_VER";
    public static final String TAG_NAME_OTP_DATA = "OTP_DATA";
    public static final String TAG_NAME_HW_CONFIG_INFO = "HW_CONFIG_INFO";
    public static final String TAG_NAME_IDCODE_1 = "IDCODE_1";
    public static final String TAG_NAME_OTP_DATA_1 = "OTP_DATA_1";
    public static final String TAG_NAME_SEC_STATE = "SEC_STATE";
    public static final String TAG_NAME_IGNORE_CRC = "IGNORE_CRC";
    public static final String TAG_NAME_XCS_KEYSTORE = "KEYSTORE";

    private final Properties aTags;
    private byte[] aPayloadBytes;

    /**
     * An instance built only through this constructor has no raw bytes, so getOriginalPayloadBytes
     * returns null for it.
     */
    VersionResponse(Properties pTags)
    {
        super(COMMAND_CODE_VERSION);
        aTags = pTags;
    }

    private VersionResponse(Properties pTags, byte[] pPayloadBytes)
    {
        this(pTags);
        aPayloadBytes = pPayloadBytes;
    }

    /**
     * Returns the held Properties object itself, so changes made through it also change what
     * equals compares.
     */
    public Properties getTags()
    {
        return aTags;
    }

    public byte[] getOriginalPayloadBytes()
    {
        return aPayloadBytes;
    }

    /**
     * Any ProtocolException from TagsHelper.decodeTags propagates before a response is built. On
     * success the caller's array is stored as is, not copied.
     */
    public static VersionResponse decodeFromStream(byte[] pResponseData) throws ProtocolException
    {
        Properties vTags = TagsHelper.decodeTags(pResponseData);

        return new VersionResponse(vTags, pResponseData);
    }

    /**
     * Only the tags decide equality. Two responses with the same tags are equal even if their raw
     * bytes differ or one has none. Any other type, including null, is unequal.
     */
    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof VersionResponse)
        {
            return ((VersionResponse) pObject).getTags().equals(getTags());
        }
        return false;
    }

    /**
     * The hash is taken from the command code, not from the tags, so it never varies with the tags
     * and stays consistent with the tag-based equals.
     */
    @Override
    public int hashCode()
    {
        return getCode();
    }
}
