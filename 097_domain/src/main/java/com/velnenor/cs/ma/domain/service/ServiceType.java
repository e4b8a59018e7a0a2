package com.velnenor.cs.ma.domain.service;

/**
 * The types of services that can be executed on a product, such as 'software update' or 'activation'.
 * <p>
 * Each type has a name, which is the service type name used by the backend (for instance "Software Update") and
 * which is also what the user sees. The name with its spaces replaced by underscores and upper cased is the name of a
 * constant, so <code>ServiceType.valueOf(getName().replace(" ", "_").toUpperCase(Locale.ENGLISH))</code> finds a type
 * again. The update types UPDATE, UPDATE_CONTENT_REFRESH and UPDATE_CONTENT_ERASE share their names with
 * SOFTWARE_UPDATE, SOFTWARE_UPDATE_CONTENT_REFRESH and SOFTWARE_UPDATE_CONTENT_ERASE, the constants that the
 * (legacy) Tess services and their service logics use, so both forms give the same name and toString.
 *
 */
public enum ServiceType {

    UPDATE("Software Update", UserData.Keep),
    UPDATE_CONTENT_REFRESH("Software Update Content Refresh", UserData.Erase),
    UPDATE_CONTENT_ERASE("Software Update Content Erase", UserData.Erase),
    CUSTOMIZE("Customize", UserData.Erase),
    REFURBISH("Refurbish", UserData.Erase),
    REFURBISH_TPU("Refurbish TPU", UserData.Erase),
    ACTIVATION("Activation", UserData.None),
    MEM_STICK_CONTENT_LOAD("Mem Stick Content Load", UserData.Erase),
    EMBEDDED_TEST_SOFTWARE("Embedded Test Software", UserData.None),
    ONLINE_EMBEDDED_TEST_SOFTWARE("Online Embedded Test Software", UserData.None),
    HIGH_VOLUME_EMBEDDED_TEST_SOFTWARE("High Volume Embedded Test Software", UserData.None, ExportOnly.YES),
    DIAG("Diag", UserData.None),
    QXDM("QxDM", UserData.None),
    QXDM_AND_USB_ENABLE_ONCE("QxDM And USB Enable Once", UserData.None),
    QXDM_AND_USB_DISABLE("QxDM And USB Disable", UserData.None),
    USB_CHARGING_ENABLE("USB Charging Enable", UserData.None),
    USB_CHARGING_DISABLE("USB Charging Disable", UserData.None),
    THEFT_PROTECTION_UNLOCK("Theft Protection Unlock", UserData.None),
    MULTIPLE_LOCK_RESET("Multiple Lock Reset", UserData.None),
    SET_HW_COLOR_ID("Set HW Color ID", UserData.None),
    AGED_BATTERY_RESET("Aged Battery Reset", UserData.None),
    BOOT_UPDATE("Boot Update", UserData.None),
    UPDATE_PRODUCT_ID("Update Product ID", UserData.None),
    LCD_CHANGE("LCD Change", UserData.None),
    TYPE_APPROVAL_MODE_ENABLE("Type Approval Mode Enable", UserData.None),
    TYPE_APPROVAL_MODE_DISABLE("Type Approval Mode Disable", UserData.None),
    SET_BOOT_LOADER_STATUS_LOCK("Set Boot Loader Status Lock", UserData.None),
    FIRMWARE_UPDATE("Firmware Update", UserData.None),
    WRITE_CALIBRATION_DATA("Write Calibration Data", UserData.None),
    UPLOAD_RCA_DATA("Upload RCA Data", UserData.None),
    WRITE_SPC("Write SPC", UserData.None),
    SERVICE_MENU_ENABLE("Service Menu Enable", UserData.None),
    SERVICE_MENU_DISABLE("Service Menu Disable", UserData.None),
    ESIM_PROFILE_WIPE("eSIM Profile Wipe", UserData.None),
    B2B_ADJUSTMENT("B2B Adjustment", UserData.None),
    ADVANCED_CALIBRATION("Advanced Calibration", UserData.None),
    SERIAL_NUMBER_UPDATE("Serial Number Update", UserData.None),
    REPAIR_MODE_ENABLE("Repair Mode Enable", UserData.None),
    REPAIR_MODE_DISABLE("Repair Mode Disable", UserData.None),
    PHONE_SW_CAMERA_CALIBRATION("Phone SW Camera Calibration", UserData.None),
    WATER_LEVEL_ADJUSTMENT_ANGLE_RESET("Water Level Adjustment Angle Reset", UserData.None),
    PHONE_LOCK_RESET("Phone Lock Reset", UserData.None),
    WIFI_MAC_ADDRESS_SUBSTITUTION("WiFi MAC Address Substitution", UserData.None),
    /**
     * The Tess forms of the update types; they come after UPDATE, UPDATE_CONTENT_REFRESH and UPDATE_CONTENT_ERASE,
     * so toServiceType gives those for the shared names.
     */
    SOFTWARE_UPDATE("Software Update", UserData.Keep),
    SOFTWARE_UPDATE_CONTENT_REFRESH("Software Update Content Refresh", UserData.Erase),
    SOFTWARE_UPDATE_CONTENT_ERASE("Software Update Content Erase", UserData.Erase),
    /**
     * Any service type not known by the client.
     */
    OTHER("Other", UserData.None);

    private final String aName;

    private final UserData aUserData;

    private final ExportOnly aExportOnly;

    /**
     * This two-argument form defaults to a type that can be executed, not only exported.
     */
    private ServiceType(String pName, UserData pUserData) {
        this(pName, pUserData, ExportOnly.NO);
    }

    private ServiceType(String pName, UserData pUserData, ExportOnly pExportOnly) {
        aName = pName;
        aUserData = pUserData;
        aExportOnly = pExportOnly;
    }

    /**
     * The name of the service type, as used by the backend and shown to the user.
     *
     * @return the name, for instance "Software Update"
     */
    public String getName() {
        return aName;
    }

    /**
     * If the user data of the product is erased by a service of this type.
     *
     * @return true if the user data is erased
     */
    public boolean isUserDataErased() {
        return aUserData == UserData.Erase;
    }

    /**
     * If the user data of the product is kept by a service of this type.
     *
     * @return true if the user data is kept
     */
    public boolean isUserDataKept() {
        return aUserData == UserData.Keep;
    }

    /**
     * If services of this type can only be exported, not executed by the client.
     *
     * @return true if export only
     */
    public boolean isExportOnly() {
        return aExportOnly == ExportOnly.YES;
    }

    /**
     * If this is a repair type, one that reinstalls the software (content refresh or content erase).
     *
     * @return true if the type is in {@link ServiceTypeGroup#Reinstall}
     */
    public boolean isRepair() {
        return ServiceTypeGroup.Reinstall.getTypes().contains(this);
    }

    /**
     * If this is the plain software update type.
     *
     * @return true if the type is in {@link ServiceTypeGroup#Update}
     */
    public boolean isUpdate() {
        return ServiceTypeGroup.Update.getTypes().contains(this);
    }

    /**
     * Finds the service type of a service type name from the backend. The name is matched ignoring case; where two
     * types share a name, the first one declared is returned.
     *
     * @param pName
     *            the name, for instance "Software Update"
     * @return the matching type, or OTHER if the name is null or unknown
     */
    public static ServiceType toServiceType(String pName) {
        for (ServiceType vType : values()) {
            if (vType.aName.equalsIgnoreCase(pName)) {
                return vType;
            }
        }
        return OTHER;
    }

    /**
     * Returns the name, so that the type shows as its name, for instance in service lists.
     */
    @Override
    public String toString() {
        return aName;
    }

}
