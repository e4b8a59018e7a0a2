package com.velnenor.cs.device.io.bhq.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Contains the different error codes reported by the BHQ Protocol.
 */
public enum BHQProtocolErrorCodes implements ErrorCode {
    /**
     * <p>
     * Missing key in string.
     * </p>
     */
    EC_F9_A00,
    /**
     * <p>
     * Could not locate value delimiter after key.
     * </p>
     */
    EC_F9_A01,
    /**
     * <p>
     * Could not locate tuple delimiter after value delimiter.
     * </p>
     */
    EC_F9_A02,

    /**
     * <p>
     * The program stopped sending data.
     * </p>
     */
    EC_F9_A05,
    /**
     * <p>
     * File not received correctly
     * </p>
     */
    EC_F9_A06,
    /**
     * <p>
     * BHQ connect has failed.
     * </p>
     */
    EC_F9_A07,
    /**
     * <p>
     * BHQ get info has failed.
     * </p>
     */
    EC_F9_A08,
    /**
     * <p>
     * BHQ open flash stream has failed.
     * </p>
     */
    EC_F9_A09,
    /**
     * <p>
     * BHQ open simlock stream has failed.
     * </p>
     */
    EC_F9_A0A,
    /**
     * <p>
     * BHQ write stream has failed.
     * </p>
     */
    EC_F9_A0B,
    /**
     * <p>
     * BHQ close stream has failed.
     * </p>
     */
    EC_F9_A0C,
    /**
     * <p>
     * BHQ change device state or NV item access has failed.
     * </p>
     */
    EC_F9_A0D,
    /**
     * <p>
     * BHQ disconnect has failed.
     * </p>
     */
    EC_F9_A0E,
    /**
     * <p>
     * BHQ get DRM status has failed.
     * </p>
     */
    EC_F9_A0F

}
