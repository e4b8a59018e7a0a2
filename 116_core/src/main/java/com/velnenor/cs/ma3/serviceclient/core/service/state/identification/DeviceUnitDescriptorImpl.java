/*
 * Holds what identification found out about one device unit. The builder's build() fills the main
 * constructor. The copy constructor takes an existing instance, swaps in new security data and a
 * new certificate type, and writes new ids into the model and product of the match result it
 * carries over. The SIM lock value is kept as a three-state status and turned back into a nullable
 * Boolean when copying. Model name, matching product, model, hardware variant and end of support
 * are all read from the current match result, which overrideDeviceMatchResult can replace.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.state.identification;

import com.google.common.base.Preconditions;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.device.DeviceMatchResult;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.product.AccessorySerialNumber;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

import java.util.Optional;

/**
 * Descriptor of one device unit. Everything is fixed at construction except the device match
 * result, the tampered mark, the values that the platform specific identifiers set (SPC, HEBU,
 * rollback counter vbmeta, IPS SN, home calibration) and the customization that
 * clearCustomization removes.
 */
class DeviceUnitDescriptorImpl implements DeviceUnitDescriptor {
    private static LoggerInterface                  aLogger = LoggingHandler.createLogger();

    /**
     * Derived once from the constructor's nullable Boolean and mapped back to one by the copy
     * constructor.
     */
    private final SimLockStatus                     aSimLockStatus;
    /**
     * Not final, because clearCustomization sets it and aAppSoftware to null.
     */
    private SoftwareComponent                       aCdf;
    private SoftwareComponent                       aAppSoftware;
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
    /**
     * Not final: overrideDeviceMatchResult replaces it, and getModelName, getMatchingProduct,
     * getMatchingModel, getMatchingHardwareVariant and hasReachedEOS all read it on each call.
     */
    private DeviceMatchResult                       aDeviceMatchResult;
    /**
     * The name reported by the device; getModelName returns it only when the match result holds no
     * model.
     */
    private final ModelName                         aModelName;
    private final String                            aDRM;
    private final AccessorySerialNumber             aAccessorySerialNbr;
    private final String                            aColor;
    private final String                            aHWPlatform;
    private final boolean                           aPrototype;
    private final Optional<SecurityStateType>       aSecurityStateType;
    private final String                            aKeyStore;
    private final String                            aSoftwareCertificateType;
    private String                                  aSpc;
    private boolean                                 aHasHomeCalibration;
    private boolean                                 aHasEverBeenUnlocked;
    private String                                  aRollbackCounterVbmeta;
    private final String                            aAndroidVersion;
    private final String                            aFlashMemorySize;
    private String                                  aIpsSN;
    /**
     * Not final, because clearCustomization sets it to null.
     */
    private String                                  aSwVariant;
    private final boolean                           aIsRootable;
    /**
     * Starts false, is set only by markAsTampered, and is carried over by the copy constructor.
     */
    private boolean                                 aIsTampered;

    /**
     * Stores each argument as given, with no null checks, so the match result may be null here.
     * The builder passes values by position, so this parameter order must stay in step with its
     * call.
     */
    public DeviceUnitDescriptorImpl(DeviceID<?> aDeviceID,
            DeviceMatchResult aDeviceMatchResult, ModelName aModelName,
            SoftwareComponent aAppSWComponent, SoftwareComponent aCdfPartition,
            SoftwareComponent aEROMSWPartition, String aROMVersion, Boolean aSimLocked,
            String aLanguage, Boolean aIsActivated, boolean aIsBootLoaderUnlocked,
            String aSecurityState, Optional<SecurityStateType> aSecurityStateType,
            boolean aIsOSVRestricted, String aFDRCount, String aFDRLatest,
            String aFlashTimestamp, String aDRM, AccessorySerialNumber aAccessorySerialNbr,
            boolean aIsSIMLockReusable, String aColor, String aHWPlatform, boolean aPrototype, String aKeyStore, String aSoftwareCertificateType,
            String aSpc, boolean aHasHomeCalibration, boolean aHasEverBeenUnlocked,
            String aRollbackCounterVbmeta, String aAndroidVersion, String aFlashMemorySize,
            String aIpsSN, String aSwVariant, boolean aIsRootable) {

        this.aDeviceMatchResult = aDeviceMatchResult;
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

        // Examples: null gives Unknown, Boolean.TRUE gives Locked, and Boolean.FALSE gives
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
        this.aSpc = aSpc;
        this.aHasHomeCalibration = aHasHomeCalibration;
        this.aHasEverBeenUnlocked = aHasEverBeenUnlocked;
        this.aRollbackCounterVbmeta = aRollbackCounterVbmeta;
        this.aAndroidVersion = aAndroidVersion;
        this.aFlashMemorySize = aFlashMemorySize;
        this.aIpsSN = aIpsSN;
        this.aSwVariant = aSwVariant;
        this.aIsRootable = aIsRootable;
    }

    /**
     * Builds through the main constructor with aUnitDesc's values, except for the replaced
     * security state, security state type and certificate type. The same match result object is
     * passed on, so aUnitDesc and the copy refer to one match result.
     */
    DeviceUnitDescriptorImpl(final DeviceUnitDescriptorImpl aUnitDesc,
            final String aSecurityState, final Optional<SecurityStateType> aSecurityStateType,
            final String aProductObjectId, final String aModelObjectId,
            final String aHardwareVariantId, final String aSoftwareCertificateType) {

        // Turns the status back into the Boolean that the main constructor maps to the same
        // status: Unknown becomes null, Locked becomes TRUE, and Unlocked becomes FALSE.
        this(aUnitDesc.aDeviceID, aUnitDesc.aDeviceMatchResult, aUnitDesc.aModelName,
                aUnitDesc.aAppSoftware, aUnitDesc.aCdf, aUnitDesc.aEromComponent,
                aUnitDesc.aRomVersion, aUnitDesc.aSimLockStatus.equals(SimLockStatus.Unknown) ? null
                        : aUnitDesc.aSimLockStatus.equals(SimLockStatus.Locked) ? Boolean.TRUE
                                : Boolean.FALSE,
                aUnitDesc.aLanguage, aUnitDesc.aIsActivated, aUnitDesc.aIsBootLoaderUnlocked,
                aSecurityState, aSecurityStateType, aUnitDesc.aIsOSVRestricted, aUnitDesc.aFDRCount,
                aUnitDesc.aFDRLatest, aUnitDesc.aFlashTimestamp, aUnitDesc.aDRM,
                aUnitDesc.aAccessorySerialNbr, aUnitDesc.aIsSIMLockReusable, aUnitDesc.aColor,
                aUnitDesc.aHWPlatform, aUnitDesc.aPrototype,aUnitDesc.aKeyStore,aSoftwareCertificateType,
                aUnitDesc.aSpc, aUnitDesc.aHasHomeCalibration, aUnitDesc.aHasEverBeenUnlocked,
                aUnitDesc.aRollbackCounterVbmeta, aUnitDesc.aAndroidVersion, aUnitDesc.aFlashMemorySize,
                aUnitDesc.aIpsSN, aUnitDesc.aSwVariant, aUnitDesc.aIsRootable);
        // The tampered mark is not a constructor parameter, so it must be copied separately, or
        // the copy would lose the mark.
        this.aIsTampered = aUnitDesc.aIsTampered;
        // Failures here, such as a null match result or product metadata, are only logged; the
        // descriptor is still built with the ids unchanged. A model or product that the match
        // result does not hold is skipped.
        try {
            // override the model, hardware variant and product ids with the given property values
            aDeviceMatchResult.getModel().ifPresent(m -> {
                m.setModelId(aModelObjectId);
                m.setHwVariantId(aHardwareVariantId);
            });
            aDeviceMatchResult.getProduct().ifPresent(p -> p.getMetadata().setEssProductId(aProductObjectId));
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

    public SimLockStatus getSimLockStatus() {
        return this.aSimLockStatus;
    }

    /**
     * Prefers the matched model's name; for example, when the match result holds a model, the name
     * the device reported is not used. Each call of getMatchingModel asks the match result again.
     */
    @Override
    public ModelName getModelName() {
        if (getMatchingModel().isPresent()) {
            return getMatchingModel().get().getName();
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
     * A missing type counts as COMMERCIAL. Examples: unlocked with no type gives true, unlocked
     * with DEVELOPMENT gives false, and locked gives false for every type.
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
     * A null argument throws NullPointerException and leaves the current match result in place.
     */
    void overrideDeviceMatchResult(final DeviceMatchResult aMatch) {
        aDeviceMatchResult = Preconditions.checkNotNull(aMatch);
    }

    /**
     * Marks the device as tampered; the mark cannot be undone.
     */
    void markAsTampered() {
        // Nothing in this class sets the field back to false.
        aIsTampered = true;
    }

    @Override
    public boolean isTampered() {
        return aIsTampered;
    }

    /**
     * Needs a non-null match result; the main constructor does not check this.
     */
    public Optional<Product> getMatchingProduct() {
        return aDeviceMatchResult.getProduct();
    }

    public Optional<Model> getMatchingModel() {
        return aDeviceMatchResult.getModel();
    }

    @Override
    public Optional<HardwareVariant> getMatchingHardwareVariant() {
        return aDeviceMatchResult.getHardwareVariant();
    }

    @Override
    public DeviceMatchResult getDeviceMatchResult() {
        return aDeviceMatchResult;
    }


    public String getHWPlatform() {
        return aHWPlatform;
    }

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
     * Delegates to the match result, which is never null after overrideDeviceMatchResult but is
     * not checked when set by a constructor.
     */
    public boolean hasReachedEOS() {
        return aDeviceMatchResult.hasReachedEndOfSupport();
    }

    @Override
    public String getSpc() {
        return this.aSpc;
    }

    @Override
    public void setSpc(final String aSpc) {
        // Called by reBuildWithPlatformSpecificIdentifiers, so it can set the SPC again after
        // clearCustomization has removed it.
        this.aSpc = aSpc;
    }

    @Override
    public boolean hasHomeCalibration() {
        return this.aHasHomeCalibration;
    }

    @Override
    public void setHasHomeCalibration(final boolean aHasHomeCalibration) {
        // Called by reBuildWithPlatformSpecificIdentifiers with the parsed flag; any value other
        // than "true" in any case gives false.
        this.aHasHomeCalibration = aHasHomeCalibration;
    }

    @Override
    public boolean hasEverBeenUnlocked() {
        return this.aHasEverBeenUnlocked;
    }

    @Override
    public void setHebu(final boolean aHebu) {
        // Sets the same field that hasEverBeenUnlocked returns.
        this.aHasEverBeenUnlocked = aHebu;
    }

    @Override
    public Optional<String> getRollbackCounterVbmeta() {
        // Empty when the identifier was missing or cleared, never null.
        return Optional.ofNullable(this.aRollbackCounterVbmeta);
    }

    @Override
    public void setRollbackCounterVbmeta(final String aRollbackCounterVbmeta) {
        this.aRollbackCounterVbmeta = aRollbackCounterVbmeta;
    }

    /**
     * Removes the software and customization read from the device: the application software
     * (SW_VER), the CDF, the SW variant and the SPC. A platform that sends the CLEAR_CUSTOMIZATION
     * flag sets the SPC again from its platform specific identifiers.
     */
    @Override
    public void clearCustomization() {
        // The ROM version, boot software and the other fields stay unchanged; only these four are
        // cleared.
        this.aAppSoftware = null;
        this.aCdf = null;
        this.aSwVariant = null;
        this.aSpc = null;
    }

    @Override
    public Optional<String> getAndroidVersion() {
        return Optional.ofNullable(this.aAndroidVersion);
    }

    @Override
    public Optional<String> getFlashMemorySize() {
        return Optional.ofNullable(this.aFlashMemorySize);
    }

    /**
     * No identification reports a blocked TAC, so this is always false.
     */
    @Override
    public boolean hasBlockedTAC() {
        return false;
    }

    @Override
    public void setIpsSN(final String aIpsSN) {
        // Called by reBuildWithPlatformSpecificIdentifiers, which never passes an empty value.
        this.aIpsSN = aIpsSN;
    }

    @Override
    public String getIpsSN() {
        return this.aIpsSN;
    }

    @Override
    public Optional<String> getSwVariant() {
        return Optional.ofNullable(this.aSwVariant);
    }

    @Override
    public boolean isRootable() {
        // The builder sets true both when Rootable is missing and when it reads "true".
        return this.aIsRootable;
    }

}
