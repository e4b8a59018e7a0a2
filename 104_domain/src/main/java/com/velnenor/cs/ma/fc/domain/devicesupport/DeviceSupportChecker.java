package com.velnenor.cs.ma.fc.domain.devicesupport;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.util.SoftwareCertificateTypeUtil;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

/**
 * Maps a device descriptor to a DeviceSupportStatus. The rules differ depending on whether the
 * process is an XFT client.
 */
public final class DeviceSupportChecker {

    /**
     * Process-wide singleton, written only inside the synchronized getInstance.
     */
    private static DeviceSupportChecker aInstance;
    
    /**
     * Enumeration over different possible statuses of a device in combination with the selected
     * service version criterion (Latest/Modified).
     */
    public enum DeviceSupportStatus {

        /** PRC - Consuming app must ask the client for permission to execute. */
        DEVICE_BOOT_LOADER_UNLOCKED,

        /** The boot loader is locked and the device does not run Xperia custom software. */
        DEVICE_BOOT_LOADER_LOCKED,

        /** Developer PRC - Consuming app must explain to client that only latest firmwares can be executed. */
        DEVICE_BOOT_LOADER_RELOCKED,

        /** Xperia custom devices should be treated in a same way regardless of firmware selection. */
        DEVICE_SOFTWARE_CERTIFICATE_TYPE_XCS,
        
        DEVICE_REACHED_EOS,

		DEVICE_BLOCKED_TAC,

        /** No restriction applies to the device. */
        DEVICE_OK
    }
    
    /**
     * Fixed by the first getInstance call and never changed afterwards.
     */
    private final boolean aIsXFTClient;

    private DeviceSupportChecker(final boolean pIsXFTClient) {
        this.aIsXFTClient = pIsXFTClient;
    }

    /**
     * Only the first call's argument takes effect, and later calls get the same instance whatever
     * they pass. A null argument on that first call throws NullPointerException when it is unboxed
     * to boolean.
     */
    public static synchronized DeviceSupportChecker getInstance(final Boolean pIsXperiaFlashToolClient) {
        if (aInstance == null) {
            aInstance = new DeviceSupportChecker(pIsXperiaFlashToolClient);
        }
        return aInstance;
    }
    
    /**
     * End of support is checked before any client-specific rule, so an EOS device reports
     * DEVICE_REACHED_EOS even when it is XCS or unlocked.
     */
    public DeviceSupportStatus getDeviceSupportStatus(DeviceUnitDescriptor pDesc, boolean pIsModifiedBlocked) {

        if (pDesc.hasReachedEOS()) {
            return DeviceSupportStatus.DEVICE_REACHED_EOS;
        }
        
        boolean vIsXCSDevice = SoftwareCertificateTypeUtil.isXperiaCustomSoftware(pDesc.getSoftwareCertificateType());
        return (!aIsXFTClient) ? getDeviceStatusEmma(pDesc, vIsXCSDevice, pIsModifiedBlocked)
            : getDeviceStatusForXFT(pDesc, vIsXCSDevice);
    }

    /**
     * Only a device that is both boot-loader locked and not XCS is refused here. An unlocked
     * device, or an XCS device, gives DEVICE_OK.
     */
    private DeviceSupportStatus getDeviceStatusForXFT(DeviceUnitDescriptor pDesc, boolean vIsXCSDevice) {
        if (!pDesc.isBootLoaderUnlocked() && !vIsXCSDevice) {
            return DeviceSupportStatus.DEVICE_BOOT_LOADER_LOCKED;
        }
        return DeviceSupportStatus.DEVICE_OK;
    }

    /**
     * Order matters. XCS wins over a blocked TAC, and a blocked TAC wins over all boot-loader
     * states. With pIsModifiedBlocked false, unlocked and relocked devices both give DEVICE_OK.
     */
    private DeviceSupportStatus getDeviceStatusEmma(DeviceUnitDescriptor pDesc, boolean vIsXCSDevice, boolean pIsModifiedBlocked) {

        if (vIsXCSDevice) {
            return DeviceSupportStatus.DEVICE_SOFTWARE_CERTIFICATE_TYPE_XCS;
        }

        if (pDesc.hasBlockedTAC()) {
            return DeviceSupportStatus.DEVICE_BLOCKED_TAC;
        }

        if (pDesc.hasBootLoaderUnlockedBlock()) {
            if (pIsModifiedBlocked) {
                return DeviceSupportStatus.DEVICE_BOOT_LOADER_UNLOCKED;
            } else {
                return DeviceSupportStatus.DEVICE_OK;
            }
        } else if (pDesc.hasEverBeenUnlocked()) {
            // An unknown security state is treated as COMMERCIAL, so a relocked device with no
            // known state can still be reported as relocked.
            SecurityStateType vDeviceState = pDesc.getSecurityStateType().orElse(SecurityStateType.COMMERCIAL);
            // Only a DEVELOPMENT device escapes the relocked status. Any other state, including
            // the defaulted one, is reported when modified services are blocked.
            if (!SecurityStateType.DEVELOPMENT.equals(vDeviceState)) {
                if (pIsModifiedBlocked) {
                    return DeviceSupportStatus.DEVICE_BOOT_LOADER_RELOCKED;
                }
            }
            return DeviceSupportStatus.DEVICE_OK;
        } else {
            return DeviceSupportStatus.DEVICE_OK;
        }
    }
}
