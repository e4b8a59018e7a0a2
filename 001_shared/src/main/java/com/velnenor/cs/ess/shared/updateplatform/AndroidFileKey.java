package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;

/**
 * Android file keys; getValue() returns the constant name, so renaming a constant changes the
 * value callers see.
 */
public enum AndroidFileKey implements FileKey {

    //@DESCR: Loader
    LOADER,

    //@DESCR: Boot
    BOOT,

    //@DESCR: BootConfig
    BOOT_CONFIG,

    //@DESCR: Startup flag
    STARTUP_FLAG,

    //@DESCR: Preload software
    APP_SW,

    //@DESCR: Factory preloaded files
    FSP,

    //@DESCR: Multi Size - Customer Description File
    MS_CDF,
    
    //@DESCR: E-label
    E_LABEL,

    //@DESCR: Preload software
    ETS_APP_SW,

    //@DESCR: Factory preloaded files
    ETS_FSP,
    
    //@DESCR: Boot
    ETS_BOOT,
    
    //@DESCR: Resets cust selector
    RESET_CUST_SELECTOR,

    //@DESCR: Enabling diag port
    DIAG_ON,

    //@DESCR: Disabling diag port
    DIAG_OFF,

    //@DESCR: QxDM_ENABLE
    QxDM_ENABLE,

    //@DESCR: QxDM_DISABLE
    QxDM_DISABLE,

    //@DESCR: Usb charging enable
    USB_CHARGING_ENABLE,

    //@DESCR: Usb charging disable
    USB_CHARGING_DISABLE,

    //@DESCR: Theft Protection unlock
    THEFT_PROTECTION_UNLOCK,

    //@DESCR: Hardware color ID
    SET_HW_COLOR_ID,

    //@DESCR: AGED_BATTERY_RESET
    AGED_BATTERY_RESET,

    //@DESCR: LCD - Change the LCD Display type
    LCD_CHANGE,

    //@DESCR: Type Approval mode enable
    TYPE_APPROVAL_MODE_ENABLE,

    //@DESCR: Type Approval mode disable
    TYPE_APPROVAL_MODE_DISABLE,

    //@DESCR: QxDM and USB debug enable once
    QXDM_AND_USB_DEBUG_ENABLE_ONCE,

    //@DESCR: QxDM and USB debug disable
    QXDM_AND_USB_DEBUG_DISABLE;

    @Override
    public String getValue() {
        return name();
    }

    /**
     * Only MS_CDF answers true; the ETS_ variants and all other keys answer false.
     */
    @Override
    public boolean isMsCdf() {
        return this == MS_CDF;
    }
}
