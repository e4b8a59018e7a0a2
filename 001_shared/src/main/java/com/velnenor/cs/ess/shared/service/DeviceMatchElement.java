/*
 * Lists the device attributes that a DeviceMatch rule can require to agree.
 */
package com.velnenor.cs.ess.shared.service;

public enum DeviceMatchElement
{
	PRODUCT,
	HARDWARE_CUSTOMIZATION,
	MODEL,
	CUSTOMIZATION,
	SECURITY_STATE_TYPE,
	HW_SETUP,
	HW_VARIANT_ID,
	SOFTWARE_CERTIFICATE_TYPE_SONY,
    SALES_ITEM;
}
