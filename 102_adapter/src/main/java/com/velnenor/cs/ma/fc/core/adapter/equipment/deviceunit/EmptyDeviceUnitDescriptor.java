/*
 * Null-object descriptor that DeviceUnitImpl holds until a real one is set, so callers get a
 * descriptor instead of null. Reference getters return null, Optional getters return empty,
 * setters and clearCustomization do nothing, and boolean checks return false except isRootable.
 */
package com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit;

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
 * Dummy descriptor, to be used when no descriptor is known for a certain product.
 */
class EmptyDeviceUnitDescriptor implements DeviceUnitDescriptor {

    @Override
    public String getDRM() {
        // Null here means unknown, so callers must null-check these String and object results.
        return null;
    }

    @Override
    public SoftwareComponent getAppSoftware() {
        return null;
    }

    @Override
    public SoftwareComponent getEromSoftware() {
        return null;
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public ModelName getModelName() {
        return null;
    }

    @Override
    public SoftwareComponent getCdf() {
        return null;
    }

    @Override
    public String getSpc() {
        return null;
    }

    @Override
    public String getRomVersion() {
        return null;
    }

    @Override
    public Boolean isActivated() {
        // Boxed Boolean, so the answer is null rather than false.
        return null;
    }

    @Override
    public SimLockStatus getSimLockStatus() {
        return null;
    }

    @Override
    public AccessorySerialNumber getAccessorySerialNumber() {
        return null;
    }

    @Override
    public DeviceID<?> getDeviceID() {
        return null;
    }

    @Override
    public boolean isBootLoaderUnlocked() {
        // Each primitive boolean flag reports false, so none of these conditions is signalled for
        // an unknown device.
        return false;
    }

    @Override
    public boolean isTampered() {
        return false;
    }

    @Override
    public boolean hasEverBeenUnlocked() {
        return false;
    }

    @Override
    public boolean hasBootLoaderUnlockedBlock() {
        return false;
    }

    /**
     * getSecurityState gives null while getSecurityStateType below gives an empty Optional.
     */
    @Override
    public String getSecurityState() {
        return null;
    }

    @Override
    public boolean isOSVRestricted() {
        return false;
    }

    /**
     * The FDR count, latest FDR and flash timestamp are plain Strings and come back null.
     */
    @Override
    public String getFDRCount() {
        return null;
    }

    @Override
    public String getFDRLatest() {
        return null;
    }

    @Override
    public String getFlashTimestamp() {
        return null;
    }

    @Override
    public boolean isSIMLockReusable() {
        return false;
    }

    @Override
    public Optional<Product> getMatchingProduct() {
        // The Optional getters return empty, so callers see no matching product, model or hardware
        // variant.
        return Optional.empty();
    }

    @Override
    public Optional<Model> getMatchingModel() {
        return Optional.empty();
    }

    @Override
    public String getHWPlatform() {
        return null;
    }

    @Override
    public Optional<SecurityStateType> getSecurityStateType() {
        return Optional.empty();
    }

    @Override
    public String getSoftwareCertificateType() {
        return null;
    }

    @Override
    public boolean hasReachedEOS() {
        return false;
    }

    @Override
    public Optional<HardwareVariant> getMatchingHardwareVariant() {
        return Optional.empty();
    }

    @Override
    public DeviceMatchResult getDeviceMatchResult() {
        // Builds a new non-matching result, with false passed to the builder, on every call
        // instead of returning null.
        return new DeviceMatchResult.DeviceMatchResultBuilder(false).build();
    }

    @Override
    public Optional<String> getRollbackCounterVbmeta() {
        return Optional.empty();
    }

    /**
     * Nothing is stored, so there is nothing to clear.
     */
    @Override
    public void clearCustomization() {
        // Do nothing
    }

    /**
     * Ignored; a later getSpc still returns null.
     */
    @Override
    public void setSpc(String pSpcString) {
        // Do nothing
    }

    @Override
    public void setHebu(boolean pHebu) {
        // Do nothing
    }

    /**
     * Ignored; getRollbackCounterVbmeta stays empty.
     */
    @Override
    public void setRollbackCounterVbmeta(final String pRollbackCounterVbmeta) {
        // Do nothing
    }

    @Override
    public Optional<String> getAndroidVersion() {
        return Optional.empty();
    }

    @Override
    public Optional<String> getFlashMemorySize() {
        return Optional.empty();
    }

    @Override
    public boolean hasBlockedTAC() {
        return false;
    }

    @Override
    public String getIpsSN() {
        return null;
    }

    /**
     * Ignored like the other setters; getIpsSN keeps returning null.
     */
    @Override
    public void setIpsSN(String pIpsSN) {
    }

    @Override
    public Optional<String> getSwVariant() {
        return Optional.empty();
    }

    @Override
    public boolean isRootable() {
        // The only boolean check here that returns true.
        return true;
    }

    @Override
    public boolean hasHomeCalibration() {
        return false;
    }

    /**
     * Ignored; hasHomeCalibration keeps returning false.
     */
    @Override
    public void setHasHomeCalibration(boolean pHomeCalibration) {
        // Do nothing
    }
}
