package com.velnenor.cs.device.io.hw.platform.updateplatform;

/**
 * Maps update platform keys to internal update platforms.
 */
public final class UpdatePlatformRetriever {

    private static UpdatePlatformRetriever aInstance;

    private UpdatePlatformRetriever() {
    }

    /**
     * Lazy creation without locking; concurrent first calls may create separate instances.
     */
    public static UpdatePlatformRetriever getInstance() {
        if (aInstance == null) {
            aInstance = new UpdatePlatformRetriever();
        }
        return aInstance;
    }

    /**
     * Returns the internal platform key String with provided updatePlatformKey String.
     *
     * @param pESSUpdatePlatformKey update platform key name
     * @return internal platform key String
     */
    public static String getInternalPlaformKey(String pESSUpdatePlatformKey) {
        InternalUpdatePlatform vInternalUpdatePlatform;
        // Case-insensitive match; every other value, including null, maps to Android.
        if ("BCM23550".equalsIgnoreCase(pESSUpdatePlatformKey)) {
            vInternalUpdatePlatform = new SmartWatch();
        } else {
            vInternalUpdatePlatform = new Android();
        }
        return vInternalUpdatePlatform.getInternalUpdatePlatformKey().getValue();
    }

    /**
     * Returns correct {@link InternalUpdatePlatform} with Internal UpdatePlatform key provided through parameters.
     *
     * @param pInternalUpdatePlatformKey Internal UpdatePlatform key String
     * @return {@link InternalUpdatePlatform}
     */
    public static InternalUpdatePlatform getIntenalUpdatePlatformByKey(String pInternalUpdatePlatformKey) {
        // Case-sensitive match against the SmartWatch key; any other value, including null, yields
        // Android.
        if ("SmartWatch".equals(pInternalUpdatePlatformKey)) {
            return new SmartWatch();
        } else {
            return new Android();
        }
    }

}
