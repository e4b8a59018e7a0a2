package com.velnenor.cs.device.io.hw.platform;

/**
 * Service responsible for keeping track of hardware platform descriptions of
 * remote devices.
 * <p>
 * Each platform description is identified by a key. Optionally one can keep
 * track of clones of a certain platform by registering the same platform
 * description to different keys.
 */
public interface HWPlatformDescriptionService {

    /**
     * Adds a new platform configuration ({@code pKey}, {@code pHWPlatform}).
     *
     * @param pKey The key identifying the platform description
     * @param pHWPlatform The platform description
     */
    void configure(String pKey, String pHWPlatform);

    /**
     * Indicates that the description of a platform is no longer available.
     *
     * @param pKey The key identifying the service that no longer contains a
     *        platform description
     */
    void unconfigure(String pKey);

    /**
     * Provides the platform description string that is associated with the
     * provided key.
     * <p>
     * <b>Note:</b> There is no such thing as format definition of the platform
     * description.
     * @param pKey The key identifying the platform
     *
     * @return The platform description for the key identifying the platform.
     */
    String getHWPlatform(String pKey);
}
