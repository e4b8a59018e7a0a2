/*
 * Copies a DeviceUnitDescriptor's fields into a DeviceUnitModel, turning most of them into
 * multi-line display text. Each group of facts gets its own InfoStringBuilder and is stored
 * through its own setter: memory, software, customization, SPC, home calibration, activation,
 * rollback counter, and boot/DRM/security details. Captions come from the localized Messages
 * constants. Null values are mostly left out, because the builder skips null entries. The rollback
 * counter is the exception and shows "N/A" instead. getDateTime turns the latest factory-reset
 * timestamp from seconds into a formatted local date/time string.
 */
package com.velnenor.cs.ma3.client.emma.ctrl;

import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

class DeviceUnitDescriptorTranslator {

    private static final String APPSW =
                    Messages.DeviceUnitDescriptorTranslator_APPCPU_SW;
    private static final String ANDROID_VERSION =
                    Messages.DeviceUnitDescriptorTranslator_AndroidVersion;
    private static final String SW_VARIANT =
                    Messages.DeviceUnitDescriptorTranslator_SW_Variant;
    private static final String CDF_NAME =
                    Messages.DeviceUnitDescriptorTranslator_CDF;
    private static final String LANG_NAME =
                    Messages.DeviceUnitDescriptorTranslator_Language;
    private static final String SPC_NAME =
                    Messages.DeviceUnitDescriptorTranslator_SPC;
    private static final String HOME_CALIBRATION =
                    Messages.DeviceUnitDescriptorTranslator_Home_Calibration;
    private static final String FLASH_MEMORY =
                    Messages.DeviceUnitDescriptorTranslator_Flash_Memory;
    private static final String ACTIVATED =
                    Messages.DeviceUnitDescriptorTranslator_Activated;
    private static final String ROLLBACK_COUNTER_VBMETA =
                    Messages.DeviceUnitDescriptorTranslator_Rollback_Counter_Vbmeta;

    /**
     * The localized tooltip header for the EROM Software.
     */
    private static final String BOOT =
                    Messages.DeviceUnitDescriptorTranslator_Boot;
    /**
     * The localized tooltip header for the DRM.
     */
    private static final String DRM =
                    Messages.DeviceUnitDescriptorTranslator_DRM;
    /**
     * The localized tooltip header for the Security State.
     */
    private static final String SEC_STATE =
                    Messages.DeviceUnitDescriptorTranslator_Security_State;

    private static final String FLASH_TIMESTAMP =
                    Messages.DeviceUnitDescriptorTranslator_Flash_Timestamp;
    private static final String FDR =
                    Messages.DeviceUnitDescriptorTranslator_FDR;
    private static final String FDR_COUNT =
                    Messages.DeviceUnitDescriptorTranslator_FDR_Count;
    private static final String FDR_LATEST =
                    Messages.DeviceUnitDescriptorTranslator_FDR_Latest;

    /**
     * Writes into pDeviceModel in place. The device ID is always set, but setModel is called only
     * when a ModelName is present, so a null name leaves any earlier model value untouched.
     */
    static void storeDeviceInfo(final DeviceUnitDescriptor pDescriptor, final DeviceUnitModel pDeviceModel) {

        DeviceID<?> vDeviceID = pDescriptor.getDeviceID();
        pDeviceModel.setDeviceID(vDeviceID);

        ModelName vModel = pDescriptor.getModelName();
        if (vModel != null) {
            pDeviceModel.setModel(vModel.getValue());
        }

        InfoStringBuilder vMemoryConfigurationBuilder = new InfoStringBuilder();

        Optional<String> vFlashMemorySize = pDescriptor.getFlashMemorySize();
        if (vFlashMemorySize.isPresent()) {
            vMemoryConfigurationBuilder.add(FLASH_MEMORY, vFlashMemorySize.get());
        }

        // With no flash size, the memory configuration is still set, to an empty string, replacing
        // any earlier value.
        pDeviceModel.setMemoryConfiguration(vMemoryConfigurationBuilder.build());

        InfoStringBuilder vSoftwareInfoBuilder = new InfoStringBuilder();
        // Application software is always attempted. A null component is skipped by the builder,
        // which can leave the software info empty.
        vSoftwareInfoBuilder.add(APPSW, pDescriptor.getAppSoftware());

        Optional<String> vAndroidVersion = pDescriptor.getAndroidVersion();
        if (vAndroidVersion.isPresent()) {
            vSoftwareInfoBuilder.add(ANDROID_VERSION, vAndroidVersion.get());
        }

        Optional<String> vSwVariant = pDescriptor.getSwVariant();
        if (vSwVariant.isPresent()) {
            vSoftwareInfoBuilder.add(SW_VARIANT, vSwVariant.get());
        }

        pDeviceModel.setSoftwareInfo(vSoftwareInfoBuilder.build());

        InfoStringBuilder vCustInfoBldr = new InfoStringBuilder();
        vCustInfoBldr.add(CDF_NAME, pDescriptor.getCdf());
        vCustInfoBldr.add(LANG_NAME, pDescriptor.getLanguage());

        pDeviceModel.setCustomizationInfo(vCustInfoBldr.build());

        InfoStringBuilder vSpcInfoBldr = new InfoStringBuilder();
        vSpcInfoBldr.add(SPC_NAME, pDescriptor.getSpc());
        pDeviceModel.setSpcInfo(vSpcInfoBldr.build());

        InfoStringBuilder vHomeCalibrationBldr = new InfoStringBuilder();
        vHomeCalibrationBldr.addYesNo(HOME_CALIBRATION, pDescriptor.hasHomeCalibration());
        // The raw Boolean is passed alongside the text so the model has the flag itself and not
        // only its Yes/No rendering.
        pDeviceModel.setHomeCalibrationInfo(vHomeCalibrationBldr.build(), pDescriptor.hasHomeCalibration());

        // A device that is not rootable is always recorded as Locked, whatever SIM lock status the
        // descriptor reports. Only rootable devices take the descriptor's own status.
        boolean vIsRootable = pDescriptor.isRootable();
        if (!vIsRootable) {
            pDeviceModel.setSimLockStatus(DeviceUnitDescriptor.SimLockStatus.Locked);
        } else {
            pDeviceModel.setSimLockStatus(pDescriptor.getSimLockStatus());
        }

        InfoStringBuilder vAddInfoActivatedBldr = new InfoStringBuilder();
        vAddInfoActivatedBldr.addYesNo(ACTIVATED, pDescriptor.isActivated());
        pDeviceModel.setAdditionalActivatedInfo(vAddInfoActivatedBldr.build());

        InfoStringBuilder vAddInfoRollbackBldr = new InfoStringBuilder();
        // The Optional is read twice, once to test and once to get. The "N/A" fallback is a
        // literal, not a localized message.
        vAddInfoRollbackBldr.add(ROLLBACK_COUNTER_VBMETA,
                pDescriptor.getRollbackCounterVbmeta().isPresent() ? pDescriptor.getRollbackCounterVbmeta().get()
                        : "N/A");
        pDeviceModel.setAdditionalRollbackInfo(vAddInfoRollbackBldr.build());

        InfoStringBuilder vMoreInfoBldr = new InfoStringBuilder();
        // Tabs are appended to each caption, and add then inserts a single space before the value.
        vMoreInfoBldr.add(BOOT + "\t\t", pDescriptor.getEromSoftware()); //$NON-NLS-1$
        vMoreInfoBldr.add(DRM + "\t\t", pDescriptor.getDRM()); //$NON-NLS-1$
        vMoreInfoBldr.add(SEC_STATE + "\t", pDescriptor.getSecurityState()); //$NON-NLS-1$

        if (pDescriptor.getFlashTimestamp() != null) {
            // Every add already ends with a line separator, so this extra separator leaves a blank
            // line before each optional section.
            vMoreInfoBldr.addLineSeparator();
            vMoreInfoBldr.add(FLASH_TIMESTAMP + "\t", pDescriptor.getFlashTimestamp()); //$NON-NLS-1$
        }
        if (pDescriptor.getFDRCount() != null) {
            vMoreInfoBldr.addLineSeparator();
            // The FDR heading goes on a line of its own, above its count and latest-reset lines.
            vMoreInfoBldr.add(FDR);
            vMoreInfoBldr.add(FDR_COUNT + "\t\t", pDescriptor.getFDRCount()); //$NON-NLS-1$
            // getDateTime returns null for a null timestamp, and add then skips the latest-reset
            // line while the count line still appears.
            vMoreInfoBldr.add(FDR_LATEST + "\t\t", getDateTime(pDescriptor.getFDRLatest())); //$NON-NLS-1$
        }
        pDeviceModel.setMoreInfo(vMoreInfoBldr.build());
    }

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Method to get date/time from UNIX time stamp.
     *
     * @param pTimestamp UNIX time stamp in seconds
     * @return the formatted date/time, or null if the time stamp is null
     */
    static String getDateTime(String pTimestamp) {
        if (pTimestamp != null) {
            // SimpleDateFormat formats in the JVM's default time zone. A new instance is made on
            // every call.
            DateFormat vDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
            // Appending "000" to the text multiplies the seconds by 1000 to give milliseconds; for
            // example, "12" becomes 12000. Text that is not a whole number makes parseLong throw
            // NumberFormatException.
            long vTimestamp = Long.parseLong(pTimestamp + "000"); //$NON-NLS-1$
            Date vDate = new Date(vTimestamp);
            return vDateFormat.format(vDate);
        }
        return null;
    }
}
