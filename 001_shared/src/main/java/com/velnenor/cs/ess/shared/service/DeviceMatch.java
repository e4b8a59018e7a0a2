/*
 * Defines named matching rules, each a set of device elements that must agree, led by one primary
 * element that is a product, a hardware variant or a model. The constructor checks that primary
 * element, then stores it both on its own and inside the full set. Callers use contains and
 * getProdHwvMod to ask which elements a rule uses.
 */
package com.velnenor.cs.ess.shared.service;

import java.util.EnumSet;

public enum DeviceMatch
{
	/**
	 * Each GEN2 constant equals its non-GEN2 counterpart with SALES_ITEM in place of
	 * CUSTOMIZATION.
	 */
	COMMERCIAL_UPDATE(DeviceMatchElement.HW_VARIANT_ID, DeviceMatchElement.CUSTOMIZATION,
			DeviceMatchElement.SECURITY_STATE_TYPE, DeviceMatchElement.HW_SETUP),
	COMMERCIAL_UPDATE_GEN2(DeviceMatchElement.HW_VARIANT_ID, DeviceMatchElement.SECURITY_STATE_TYPE,
			DeviceMatchElement.HW_SETUP, DeviceMatchElement.SALES_ITEM),
	COMMERCIAL_CUST(DeviceMatchElement.HW_VARIANT_ID, DeviceMatchElement.HARDWARE_CUSTOMIZATION,
			DeviceMatchElement.SECURITY_STATE_TYPE, DeviceMatchElement.HW_SETUP),
	HWV_UPDATE(DeviceMatchElement.HW_VARIANT_ID, DeviceMatchElement.SECURITY_STATE_TYPE, DeviceMatchElement.HW_SETUP),
	DW_HW_FWU(DeviceMatchElement.HW_VARIANT_ID, DeviceMatchElement.HW_SETUP),
	DW_HWV_SUCE(DeviceMatchElement.HW_VARIANT_ID, DeviceMatchElement.SECURITY_STATE_TYPE, DeviceMatchElement.HW_SETUP, DeviceMatchElement.SOFTWARE_CERTIFICATE_TYPE_SONY),
	PRE_RELEASE_UPDATE(DeviceMatchElement.PRODUCT, DeviceMatchElement.SECURITY_STATE_TYPE, DeviceMatchElement.HW_SETUP),
	PRE_RELEASE_UPDATE_CUST_MATCH(DeviceMatchElement.PRODUCT, DeviceMatchElement.SECURITY_STATE_TYPE, DeviceMatchElement.HW_SETUP, DeviceMatchElement.CUSTOMIZATION),
	PRE_RELEASE_UPDATE_CUST_MATCH_GEN2(DeviceMatchElement.PRODUCT, DeviceMatchElement.SECURITY_STATE_TYPE, DeviceMatchElement.HW_SETUP, DeviceMatchElement.SALES_ITEM),
	;
	
	private final EnumSet<DeviceMatchElement> aElements;
	private final DeviceMatchElement aProdHwvMod;
	
	DeviceMatch(final DeviceMatchElement pProdHwvMod, final DeviceMatchElement... pRest)
	{
		// Any other first argument, such as HW_SETUP, throws while the enum class initialises, so
		// every constant must lead with PRODUCT, HW_VARIANT_ID or MODEL.
		if(pProdHwvMod == null 
				|| !(pProdHwvMod == DeviceMatchElement.PRODUCT || pProdHwvMod == DeviceMatchElement.HW_VARIANT_ID || pProdHwvMod == DeviceMatchElement.MODEL))
		{
			throw new IllegalArgumentException("Argument must be one of types: " + DeviceMatchElement.PRODUCT 
					+ "," + DeviceMatchElement.HW_VARIANT_ID + "," + DeviceMatchElement.MODEL);
		}
		aProdHwvMod = pProdHwvMod;
		// The primary element also goes into the set, so contains(getProdHwvMod()) is always true;
		// for example, DW_HW_FWU holds exactly HW_VARIANT_ID and HW_SETUP.
		aElements = EnumSet.of(pProdHwvMod, pRest);
	}
	
	public boolean contains(DeviceMatchElement pElement)
	{
		return aElements.contains(pElement);
	}

	public DeviceMatchElement getProdHwvMod() 
	{
		return aProdHwvMod;
	}
	
}
