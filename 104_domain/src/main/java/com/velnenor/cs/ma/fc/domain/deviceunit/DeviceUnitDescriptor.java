package com.velnenor.cs.ma.fc.domain.deviceunit;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.device.DeviceMatchResult;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.product.AccessorySerialNumber;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.Optional;

/**
 * The {@link DeviceUnitDescriptor} defines how a device shall be described
 * in order to display it to the user. When implementing the interface it is the
 * data provider that needs to decide what attributes are relevant for the
 * particular use case.
 */
public interface DeviceUnitDescriptor {
    
    /** Description of the SIM lock status of the device. */
    enum SimLockStatus {
        /** If the connected device is valid and SIM locked. */
        Locked,
        
        /** If the connected device is valid and SIM unlocked. */
        Unlocked,
        
        /** If it is unknown if the device is SIM lock or not. */
        Unknown
    }

    /**
     * The device identity.
     * @return the device id
     */
    DeviceID<?> getDeviceID();

    /**
     * Get the model name.
     * @return the model name if applicable, 'null' otherwise
     */
    ModelName getModelName();

    /**
     * The device CDF version descriptor.
     * @return the software version descriptor for the CDF
     */
    SoftwareComponent getCdf();

    /**
     * @return String containing the sales product code (SPC)
     */
    String getSpc();

    /**
     * Sets the sales product code
     * @param pSpc SPC to set
     */
    void setSpc(String pSpc);

    /**
     * The device application software version descriptor.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return the software version descriptor for application
     */
    SoftwareComponent getAppSoftware();

    /**
     * Determines whether the device is SIM locked or not. This can only be determined if the
     * device has network available and an SP that can provide that information.
     * 
     * @return the SIM lock state
     */
    SimLockStatus getSimLockStatus();

    /**
     * The EROM version descriptor for this device.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return This is the eROM version for the flash shim bootstrap alternative 1 
     * and 2 and it is the Tap Agas version for alternative 3.
     */
    SoftwareComponent getEromSoftware();

    /**
     * This is the eROM version of the phone. (only applicable for bootstrap alternative 1/2)
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return the eROM version
     */
    String getRomVersion();

    /**
     * This information is not available for all devices, in particular MODEM devices.
     */
    String getDRM();

    /**
     * This is the language version of the phone.
     * 
     * @return the language version
     */
    String getLanguage();

    /**
     * Gets if the bootloader is unlocked or not. 
     * 
     * @return true if the bootloader is unlocked
     */
    boolean isBootLoaderUnlocked();

    /**
     * Gets if the device has been found tampered with.
     *
     * @return true if the device is tampered
     */
    boolean isTampered();

    /**
     * Gets if the HEBU flag has been set or not. 
     * 
     * @return true if the SDS block is set.
     */
    boolean hasBootLoaderUnlockedBlock();

    /**
     * Tells if the flash was done with home calibration of the phone.
     * Note that this info is only available for Xpria services.
     *
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return true if home calibrated
     */
    boolean hasHomeCalibration();

    /**
     * Sets if the flash was done with home calibration of the phone. 
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @param pHasHomeCalibration true if home calibrated
     */
    void setHasHomeCalibration(boolean pHasHomeCalibration);

    /**
     * Tells if the boot loader of the device has ever been unlocked.
     *
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return true if the device has ever been unlocked
     */
    boolean hasEverBeenUnlocked();

    /**
     * Sets if the boot loader of the device has ever been unlocked.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @param pHebu true if the device has ever been unlocked
     */
    void setHebu(boolean pHebu);

    /**
     * Get the security state.
     * 
     * Prefer getSecurityStateType or hasEverBeenUnlocked.
     * 
     * @return the security state
     */
    String getSecurityState();

    /**
     * Returns the security state type, or empty if it is unknown
     * @return the security state type
     */
    Optional<SecurityStateType> getSecurityStateType();
    
    /**
     * Tells if the flash was done with OS4DN restriction 
     * Note that this info is only available for Xpria services.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return true if OS4DN restriction is enabled
     */
    boolean isOSVRestricted();

    /**
     * Get the FDR Count information for the disassembly actions made.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return a string encoded value of the information, or null is badly formed
     */
    @SuppressWarnings("javadoc")
    String getFDRCount();

    /**
     * Get the most recent FDR timestamp for a performed disassembly action.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return a string encoded value of the information, or null is badly formed
     */
    String getFDRLatest();

    /**
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return A timestamp when a flash operation was last executed on the device.
     */
    String getFlashTimestamp();

    /**
     * <p>
     * Is there activation flow in place for the device and model that the device is?
     * Can also return null if the check could not be performed, e.g. server could not
     * be contacted and therefore the flow could not be determined.
     * </p>
     * 
     * <p>
     * Note: This state will be used as part of a workaround to make it possible for the
     * consuming applications to be able to do early start/stop of the activation sessions
     * to speed up the activation flow for the client.
     * </p>
     * 
     * @return True if activation available and that the device is not yet activated.
     */
    Boolean isActivated();

    /**
     * Gets the serial number of the device. Note that due to OS call caching, the value may not
     * always reflect the the current state. The Instance ID (IMEI/MEID/ESN) can be used instead
     * to verify that the cached value corresponds to the connected hardware instance.
     * 
     * @return the serial number or at least the last detected serial number (or empty if no
     *         serial number has been detected)
     */
    AccessorySerialNumber getAccessorySerialNumber();

    /**
     * <p>
     * This method employs the server handshake in order to determine whether the sim lock data
     * should be reused after the service procedure or if it should be kept fresh.
     * Network connection must be available and internet access must not be blocked.
     * </p>
     * 
     * <p>
     * For the current projects (Jordan/Duna/Paris/Dooku etc) this check will indicate whether it
     * is valid for the client to read and reuse the sim lock information after they have executed
     * a flow. In short: If SIM lock can be read again but will secretly change state then the
     * method will return false and the client should refresh the SIM lock state after the service
     * bundle was completed. True indicates that it is fine to reuse the SIM lock information.
     * </p>
     * 
     * <p>
     * Only applicable to AlecaBased devices for now.
     * </p>
     * 
     * @return True if SIM lock is reusable after a succesful service procedure, as far we know.
     */
    boolean isSIMLockReusable();

    /**
     * Gets the matching product for this device unit if one exists and there is only one in case
     * of multiple matches.
     * 
     * @return the matching product
     */
    Optional<Product> getMatchingProduct();

    /**
     * Gets the matching model for this device unit if one exists and there is only one in case
     * of multiple matches.
     * 
     * @return the matching model
     */
    Optional<Model> getMatchingModel();

    /**
     * Gets the matching hardware variant for this device unit if one exists and there is only one 
     * in case of multiple matches.
     * 
     * @return the matching hardware variant
     */
    Optional<HardwareVariant> getMatchingHardwareVariant();

    /**
     * Returns the HW Platform the device belongs to.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return HWPlatform name or null if it is unknown
     */
    String getHWPlatform();

    /**
     * Gets the Software Certificate type corresponding to the HWPlatform
     * it could be XCS/CS if the type could be identified, or null if it could not be identified 
     * 
     * The getter depends on getHWPlatform. It means that to get values for HW Platform 
     * it should directly call getHWPlatform and to get values for Software Certificate Type , it can use this method.  
     * 
     * @return Software Certificate type (XCS/CS) or null if unknown platform
     */
    String getSoftwareCertificateType();

    /**
     * Get flag based on EOS blob coming from MDSafe. It will be lazy loaded similar to HEBU
     * 
     * @return true if the device has reached end of support
     */
    boolean hasReachedEOS();

    /**
     * Returns different results for matching if only SN should be used.
     * 
     * @return The match result or null if no it is not decidable yet. 
     */
    DeviceMatchResult getDeviceMatchResult();
    
    /**
     * Get the rollback counter vbmeta (rcv) value from the device.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return the value is the rcv is known
     */
    Optional<String> getRollbackCounterVbmeta();
    
    /**
     * Set the rollback counter value from the device.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @param pRollbackCounterVbmeta the rollback counter value to be set.
     */
    void setRollbackCounterVbmeta(String pRollbackCounterVbmeta);

    /**
     * Clears the customization on the descriptor
     * In particular to remove software version (SW_VER) and model type variant (MODEL_VARIANT_TYPE)
     * and other SW_VAR related or service product related sensitive info.
     * 
     * This information is not available for all devices, in particular MODEM devices.
     */
    void clearCustomization();
    
    /**
     * Get the android version 
     * 
     * @return A human readable string representing the version of android 
     */
    Optional<String> getAndroidVersion();
    
    /**
     * Get the flash memory size
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return A human readable string representing the flash memory size if applicable and if it is available
     */
    Optional<String> getFlashMemorySize();
    
    /**
     * Get if a device TAC has been blocked
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return if the device TAC was blocked for updates or not
     */
    boolean hasBlockedTAC();
    
    /**
     * Sets the IpsSN value
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @param pIpsSN the IpsSN value to be set
     */
    void setIpsSN(String pIpsSN);

    /**
     * Get the IpsSN just like the SwVariant we can get from IMS
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return the string indicating the IpsSN if applicable and if it is available
     */
    String getIpsSN();

    /**
     * Get SW_VARIANT value
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return the string indicating the SW_VARIANT obtained if applicable 
     */
    Optional<String> getSwVariant();

    /**
     * Get if the service can be downgraded for device
     * 
     * This information is not available for all devices, in particular MODEM devices.
     * 
     * @return true if service can be downgraded, false otherwise.
     */
    boolean isRootable();
}
