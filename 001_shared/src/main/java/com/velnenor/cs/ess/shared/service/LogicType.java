/*
 * Catalogues the service operations, each with a display name, a service category and a flag
 * saying whether a dongle is required. The two-argument constructor delegates with the flag set to
 * false, so only constants that pass true need a dongle. getProductServiceTypes scans all
 * constants and keeps those in the product category.
 */
package com.velnenor.cs.ess.shared.service;

import java.util.ArrayList;
import java.util.List;

public enum LogicType
{
	/**
	 * The ten SOFTWARE_SERVICE constants are left out of getProductServiceTypes: these first five
	 * plus MEM_STICK_CONTENT_LOAD, CR_SOFTWARE_UPDATE, FIRMWARE_UPDATE, B2B_ADJUSTMENT and
	 * REFURBISH_AND_THEFT_PROTECTION_UNLOCK, which leaves 39 of the 49.
	 */
	SOFTWARE_UPDATE("Software update", ServiceCategory.SOFTWARE_SERVICE),
	SOFTWARE_UPDATE_CONTENT_REFRESH("Software update content refresh", ServiceCategory.SOFTWARE_SERVICE),
	SOFTWARE_UPDATE_CONTENT_ERASE("Software update content erase", ServiceCategory.SOFTWARE_SERVICE),
	CUSTOMIZE("Customize", ServiceCategory.SOFTWARE_SERVICE),
	REFURBISH("Refurbish", ServiceCategory.SOFTWARE_SERVICE),
	/**
	 * This constant passes true, so getDongleRequirement returns true; the others that pass true
	 * are THEFT_PROTECTION_UNLOCK, MULTIPLE_LOCK_RESET, ONLINE_EMBEDDED_TEST_SOFTWARE and
	 * REFURBISH_AND_THEFT_PROTECTION_UNLOCK.
	 */
	ACTIVATION("Activation", ServiceCategory.PRODUCT_SERVICE, true),
	MEM_STICK_CONTENT_LOAD("Mem stick content load", ServiceCategory.SOFTWARE_SERVICE),
	EMBEDDED_TEST_SOFTWARE("Embedded Test Software", ServiceCategory.PRODUCT_SERVICE),
	DIAG_ON("Diag On", ServiceCategory.PRODUCT_SERVICE),
	DIAG_OFF("Diag Off", ServiceCategory.PRODUCT_SERVICE),
	HIDDEN_MENUS_ON("Hidden Menus On", ServiceCategory.PRODUCT_SERVICE),
	HIDDEN_MENUS_OFF("Hidden Menus Off", ServiceCategory.PRODUCT_SERVICE),
	QxDM_DISABLE("QxDM Disable", ServiceCategory.PRODUCT_SERVICE),
	QxDM_ENABLE("QxDM Enable", ServiceCategory.PRODUCT_SERVICE),
	USB_CHARGING_ENABLE("USB charging Enable", ServiceCategory.PRODUCT_SERVICE),
	USB_CHARGING_DISABLE("USB charging Disable", ServiceCategory.PRODUCT_SERVICE),
	THEFT_PROTECTION_UNLOCK("Theft Protection Unlock", ServiceCategory.PRODUCT_SERVICE, true),
	SET_HW_COLOR_ID("Set HW Color ID", ServiceCategory.PRODUCT_SERVICE),
	AGED_BATTERY_RESET("Aged Battery Reset", ServiceCategory.PRODUCT_SERVICE),
	/**
	 * Unlike FIRMWARE_UPDATE, this update is filed as a product service, so getProductServiceTypes
	 * includes it.
	 */
	BOOT_UPDATE("Boot Update", ServiceCategory.PRODUCT_SERVICE),
	UPDATE_PRODUCT_ID("Update Product Id", ServiceCategory.PRODUCT_SERVICE),
	ANDROID_GESTURE_LOCK_RESET("Android Gesture Lock Reset", ServiceCategory.PRODUCT_SERVICE),
	LCD_CHANGE("LCD Change", ServiceCategory.PRODUCT_SERVICE),
	/**
	 * Its display name matches SOFTWARE_UPDATE's apart from letter case, so a case-insensitive
	 * lookup by display name would find two constants.
	 */
	CR_SOFTWARE_UPDATE("Software Update", ServiceCategory.SOFTWARE_SERVICE),
	TYPE_APPROVAL_MODE_ENABLE("Type Approval Mode Enable", ServiceCategory.PRODUCT_SERVICE),
	TYPE_APPROVAL_MODE_DISABLE("Type Approval Mode Disable", ServiceCategory.PRODUCT_SERVICE),
	QXDM_AND_USB_DEBUG_ENABLE_ONCE("QxDM And USB Debug Enable Once", ServiceCategory.PRODUCT_SERVICE),
	QXDM_AND_USB_DEBUG_DISABLE("QxDM And USB Debug Disable", ServiceCategory.PRODUCT_SERVICE),
	SET_BOOTLOADER_STATUS_LOCKED("Set Bootloader status - Locked", ServiceCategory.PRODUCT_SERVICE),
	SET_BOOTLOADER_STATUS_UNLOCKED("Set Bootloader status - Unlocked", ServiceCategory.PRODUCT_SERVICE),
	FIRMWARE_UPDATE("Firmware Update", ServiceCategory.SOFTWARE_SERVICE),
	MULTIPLE_LOCK_RESET("Multiple Lock Reset", ServiceCategory.PRODUCT_SERVICE, true),
	WRITE_CALIBRATION_DATA("Write Calibration Data", ServiceCategory.PRODUCT_SERVICE),
	UPLOAD_RCA_DATA("Upload RCA data", ServiceCategory.PRODUCT_SERVICE),
	ONLINE_EMBEDDED_TEST_SOFTWARE("Online Embedded Test Software", ServiceCategory.PRODUCT_SERVICE, true),
	WRITE_SPC("Write SPC", ServiceCategory.PRODUCT_SERVICE),
	HIGH_VOLUME_EMBEDDED_TEST_SOFTWARE("High Volume Embedded Test Software", ServiceCategory.PRODUCT_SERVICE),
	SERVICE_MENU_DISABLE("Service Menu Disable", ServiceCategory.PRODUCT_SERVICE),
	SERVICE_MENU_ENABLE("Service Menu Enable", ServiceCategory.PRODUCT_SERVICE),
	ESIM_PROFILE_WIPE("eSIM Profile Wipe", ServiceCategory.PRODUCT_SERVICE),
	B2B_ADJUSTMENT("B2B Adjustment", ServiceCategory.SOFTWARE_SERVICE),
	ADVANCED_CALIBRATION_ENABLE("Advanced Calibration Enable", ServiceCategory.PRODUCT_SERVICE),
	ADVANCED_CALIBRATION_DISABLE("Advanced Calibration Disable", ServiceCategory.PRODUCT_SERVICE),
	SERIAL_NUMBER_UPDATE("Serial Number Update", ServiceCategory.PRODUCT_SERVICE),
	REPAIR_MODE_ENABLE("Repair Mode Enable", ServiceCategory.PRODUCT_SERVICE),
	REPAIR_MODE_DISABLE("Repair Mode Disable", ServiceCategory.PRODUCT_SERVICE),
	PHONE_SW_CAMERA_CALIBRATION("Phone SW Camera Calibration", ServiceCategory.PRODUCT_SERVICE),
	WATER_LEVEL_ADJUSTMENT_ANGLE_RESET("Water Level Adjustment Angle Reset", ServiceCategory.PRODUCT_SERVICE),
	/**
	 * It needs a dongle but is in the software category, so getProductServiceTypes leaves it out;
	 * the comma before the semicolon is legal Java and adds no constant.
	 */
	REFURBISH_AND_THEFT_PROTECTION_UNLOCK("Refurbish and theft protection unlock", ServiceCategory.SOFTWARE_SERVICE, true),;

    private final String displayName;
    private final ServiceCategory serviceCategory;
    /**
     * Read through getDongleRequirement, it is false unless a constant passes true explicitly.
     */
    private final boolean requireDongle;
    
    private LogicType(final String displayName, final ServiceCategory serviceCategory) {
        this(displayName, serviceCategory, false);
    }

    /**
     * Every constant ends up in this constructor, and since the fields are final, a constant's
     * data never changes after class initialisation.
     */
    private LogicType(final String displayName, final ServiceCategory serviceCategory, final boolean requireDongle) {
        this.displayName = displayName;
        this.serviceCategory = serviceCategory;
        this.requireDongle = requireDongle;
    }
    
    public String getDisplayName() {
    	return this.displayName;
    }
    
    public ServiceCategory getServiceCategory() {
        return this.serviceCategory;
    }

    public boolean getDongleRequirement() {
        return this.requireDongle;
    }

    /**
     * Builds a new mutable list on each call, so a caller may change it without affecting other
     * callers or the enum.
     */
    public static List<LogicType> getProductServiceTypes() {
        final List<LogicType> productServices = new ArrayList<>();
        // values() yields constants in declaration order, so the result keeps that order, starting
        // with ACTIVATION, EMBEDDED_TEST_SOFTWARE and DIAG_ON.
        for (final LogicType currentLogicType : LogicType.values()) {
            // Identity comparison is exact for enum constants; a null category, which no constant
            // here has, would just fail the test.
            if (currentLogicType.getServiceCategory() == ServiceCategory.PRODUCT_SERVICE) {
                productServices.add(currentLogicType);
            }
        }
        return productServices;
    }
}
