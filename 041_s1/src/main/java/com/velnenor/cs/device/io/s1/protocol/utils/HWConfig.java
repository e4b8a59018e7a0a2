package com.velnenor.cs.device.io.s1.protocol.utils;

/**
 * This class represents the HW Config information received in Version Response Phone mode. An
 * example of the HW Config value, which needs to be parsed, is: S1_BOOT:1B6A674B7B9F:00,
 * S1_LOADER:1B6A674B7B9F:00
 */
public interface HWConfig {

    // S1 HW Config Component Names
    /** The Constant S1_BOOT. */
    public static final String CN_NAME_S1_BOOT = "S1_BOOT";

    /** The Constant S1_LOADER. */
    public static final String CN_NAME_S1_LOADER = "S1_LOADER";

    /** The Constant S1_SW. */
    public static final String CN_NAME_S1_SW = "S1_SW";

    /** The Constant S1_SL. */
    public static final String CN_NAME_S1_SL = "S1_SL";

    /** The Constant S1_MODEMSW. */
    public static final String CN_NAME_S1_MODEMSW = "S1_MODEMSW";

    /**
     * Version string that was passed in with the HW config data.
     */
    public String getVersion();

    /**
     * AID part of the named item, or null when the item is absent.
     */
    public String getAID(String name);

    /**
     * SEC part of the named item, as a hex string, or null when the item is absent.
     */
    public String getSEC(String name);

    /**
     * The bit checks below read the SEC value as hex and test one bit each.
     */
    public boolean isSecEnforceSignatureBitSet(String name);

    public boolean isSecLiveBitSet(String name);

    public boolean isSecTestBitSet(String name);

    public boolean isSecRAMBitSet(String name);

    public boolean isSecFlashBitSet(String name);

}
