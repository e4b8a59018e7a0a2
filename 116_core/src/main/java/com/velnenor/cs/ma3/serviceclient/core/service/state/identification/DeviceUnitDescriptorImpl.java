package com.velnenor.cs.ma3.serviceclient.core.service.state.identification;

import com.google.common.base.Preconditions;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.product.AccessorySerialNumber;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

import java.util.Optional;

/**
 * Descriptor of one device unit. Everything is fixed at construction except the product/model
 * match and the SIM lock reusable flag.
 */
class DeviceUnitDescriptorImpl implements DeviceUnitDescriptor {
    private static LoggerInterface                  aLogger = LoggingHandler.createLogger();

    private final SimLockStatus                     aSimLockStatus;
    private final SoftwareComponent                 aCdf;
    private final SoftwareComponent                 aAppSoftware;
    private final SoftwareComponent                 aEromComponent;
    private final String                            aRomVersion;
    private final String                            aLanguage;
    private final Boolean                           aIsActivated;
    private final String                            aSecurityState;
    private final DeviceID<?>                       aDeviceID;
    private final boolean                           aIsBootLoaderUnlocked;
    private final boolean                           aIsOSVRestricted;
    private final String                            aFDRCount;
    private final String                            aFDRLatest;
    private final String                            aFlashTimestamp;
    private boolean                                 aIsSIMLockReusable;
    private ProductAndModelMatcher.ProductAndModelMatchResult aProductAndModelMatchResult;
    private final ModelName                         aModelName;
    private final String                            aDRM;
    private final AccessorySerialNumber             aAccessorySerialNbr;
    private final String                            aColor;
    private final String                            aHWPlatform;
    private final boolean                           aPrototype;
    private final Optional<SecurityStateType>       aSecurityStateType;
    private final String                            aKeyStore;
    private final String                            aSoftwareCertificateType;

    public DeviceUnitDescriptorImpl(DeviceID<?> aDeviceID,
            ProductAndModelMatcher.ProductAndModelMatchResult aProductAndModelMatchResult, ModelName aModelName,
            SoftwareComponent aAppSWComponent, SoftwareComponent aCdfPartition,
            SoftwareComponent aEROMSWPartition, String aROMVersion, Boolean aSimLocked,
            String aLanguage, Boolean aIsActivated, boolean aIsBootLoaderUnlocked,
            String aSecurityState, Optional<SecurityStateType> aSecurityStateType,
            boolean aIsOSVRestricted, String aFDRCount, String aFDRLatest,
            String aFlashTimestamp, String aDRM, AccessorySerialNumber aAccessorySerialNbr,
            boolean aIsSIMLockReusable, String aColor, String aHWPlatform, boolean aPrototype, String aKeyStore, String aSoftwareCertificateType) {

        this.aProductAndModelMatchResult = aProductAndModelMatchResult;
        this.aModelName = aModelName;
        this.aDeviceID = aDeviceID;
        this.aIsBootLoaderUnlocked = aIsBootLoaderUnlocked;
        this.aSecurityState = aSecurityState;
        this.aSecurityStateType = aSecurityStateType;
        this.aIsOSVRestricted = aIsOSVRestricted;
        this.aFDRCount = aFDRCount;
        this.aFDRLatest = aFDRLatest;
        this.aFlashTimestamp = aFlashTimestamp;
        this.aAccessorySerialNbr = aAccessorySerialNbr;
        this.aColor = aColor;
        this.aHWPlatform = aHWPlatform;
        this.aPrototype = aPrototype;
        this.aSoftwareCertificateType = aSoftwareCertificateType;

        // Maps the nullable flag to three states: null is Unknown, true is Locked, false is
        // Unlocked.
        if (aSimLocked == null) {
            this.aSimLockStatus = SimLockStatus.Unknown;
        } else if (aSimLocked.booleanValue() == true) {
            this.aSimLockStatus = SimLockStatus.Locked;
        } else {
            this.aSimLockStatus = SimLockStatus.Unlocked;
        }

        this.aCdf = aCdfPartition;
        this.aAppSoftware = aAppSWComponent;
        this.aEromComponent = aEROMSWPartition;
        this.aRomVersion = aROMVersion;
        this.aLanguage = aLanguage;
        this.aIsActivated = aIsActivated;
        this.aDRM = aDRM;
        this.aIsSIMLockReusable = aIsSIMLockReusable;
        this.aKeyStore = aKeyStore;
    }

    /**
     * Copy constructor that keeps all device fields of aUnitDesc except the security state,
     * security state type and certificate type. The match result object is shared with aUnitDesc,
     * not copied, so the id overrides below are also seen through the original descriptor.
     */
    DeviceUnitDescriptorImpl(final DeviceUnitDescriptorImpl aUnitDesc,
            final String aSecurityState, final Optional<SecurityStateType> aSecurityStateType,
            final String aProductObjectId, final String aModelObjectId,
            final String aHardwareVariantId, final String aSoftwareCertificateType) {

        this(aUnitDesc.aDeviceID, aUnitDesc.aProductAndModelMatchResult, aUnitDesc.aModelName,
                aUnitDesc.aAppSoftware, aUnitDesc.aCdf, aUnitDesc.aEromComponent,
                aUnitDesc.aRomVersion, aUnitDesc.aSimLockStatus.equals(SimLockStatus.Unknown) ? null
                        : aUnitDesc.aSimLockStatus.equals(SimLockStatus.Locked) ? Boolean.TRUE
                                : Boolean.FALSE,
                aUnitDesc.aLanguage, aUnitDesc.aIsActivated, aUnitDesc.aIsBootLoaderUnlocked,
                aSecurityState, aSecurityStateType, aUnitDesc.aIsOSVRestricted, aUnitDesc.aFDRCount,
                aUnitDesc.aFDRLatest, aUnitDesc.aFlashTimestamp, aUnitDesc.aDRM,
                aUnitDesc.aAccessorySerialNbr, aUnitDesc.aIsSIMLockReusable, aUnitDesc.aColor,
                aUnitDesc.aHWPlatform, aUnitDesc.aPrototype,aUnitDesc.aKeyStore,aSoftwareCertificateType);
        // Failures here, such as a null model or product in the match result, are only logged; the
        // descriptor is still built with the ids unchanged.
        try {
            // override the model, hardware variant and product ids with the given property values
            aProductAndModelMatchResult.getModel().setModelId(aModelObjectId);
            aProductAndModelMatchResult.getModel().setHwVariantId(aHardwareVariantId);
            aProductAndModelMatchResult.getProduct().getMetadata().setEssProductId(aProductObjectId);
        } catch (Exception e) {
            aLogger.error("Failed to change the productId, modelId and/or hardwareVariantId", e);
        }

    }

    public String getDRM() {
        return this.aDRM;
    }

    public SoftwareComponent getCdf() {
        return this.aCdf;
    }

    public SoftwareComponent getAppSoftware() {
        return this.aAppSoftware;

    }

    public SimLockStatus isSimLocked() {
        return this.aSimLockStatus;
    }

    /**
     * Prefers the name of the matched model and falls back to the name read from the device only
     * when there is no match.
     */
    @Override
    public ModelName getModelName() {
        if (getMatchingModel() != null) {
            return getMatchingModel().getName();
        } else {
            return this.aModelName;
        }
    }

    public SoftwareComponent getEromSoftware() {
        return this.aEromComponent;
    }

    public String getRomVersion() {
        return this.aRomVersion;
    }

    public String getLanguage() {
        return this.aLanguage;
    }

    public Boolean isActivated() {
        return this.aIsActivated;
    }

    public AccessorySerialNumber getAccessorySerialNumber() {
        return this.aAccessorySerialNbr;
    }

    @Override
    public DeviceID<?> getDeviceID() {
        return this.aDeviceID;
    }

    public boolean isBootLoaderUnlocked() {
        return this.aIsBootLoaderUnlocked;
    }

    /**
     * Reports a block only when the bootloader is unlocked and the security state type is not
     * DEVELOPMENT. An absent type is treated as COMMERCIAL, so an unlocked device with unknown
     * type counts as blocked.
     */
    public boolean hasBootLoaderUnlockedBlock() {
        SecurityStateType secType = SecurityStateType.COMMERCIAL;
        if (aSecurityStateType.isPresent()) {
            secType = aSecurityStateType.get();
        }
        if ((!secType.equals(SecurityStateType.DEVELOPMENT)) && aIsBootLoaderUnlocked) {
            return true;
        }
        return false;
    }

    public String getSecurityState() {
        return this.aSecurityState;
    }

    public boolean isOSVRestricted() {
        return this.aIsOSVRestricted;
    }

    public String getFDRCount() {
        return this.aFDRCount;
    }

    public String getFDRLatest() {
        return this.aFDRLatest;
    }

    public String getFlashTimestamp() {
        return this.aFlashTimestamp;
    }

    public boolean isSIMLockReusable() {
        return this.aIsSIMLockReusable;
    }

    /**
     * Replaces the match result; null is rejected with a NullPointerException so the getters below
     * can dereference it.
     */
    void overrideProductAndModel(final ProductAndModelMatcher.ProductAndModelMatchResult aMatch) {
        aProductAndModelMatchResult = Preconditions.checkNotNull(aMatch);
    }


    public Product getMatchingProduct() {
        return aProductAndModelMatchResult.getProduct();
    }

    public Model getMatchingModel() {
        return aProductAndModelMatchResult.getModel();
    }


    public String getHWPlatform() {
        return aHWPlatform;
    }

    @Override
    public boolean isPrototype() {
        return aPrototype;
    }

    public Optional<SecurityStateType> getSecurityStateType() {
        return this.aSecurityStateType;
    }

    public String getSoftwareCertificateType() {
        return this.aSoftwareCertificateType;
        }

    /**
     * Delegates to the match result, which is never null after overrideProductAndModel but is not
     * checked when set by a constructor.
     */
    public boolean hasReachedEOS() {
        return aProductAndModelMatchResult.hasReachedEOS();
    }

}
