/*
 * Holds an immutable description of one service, copied once from a builder and exposed through
 * getters. Equality and hashing cover every field except the sales-item tracking setting, so two
 * services that differ only there count as equal.
 */
package com.velnenor.cs.ess.shared.service;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;

import java.util.Objects;

public class MetaService
{
	private final String aName;
	private final KeyString aKey;
	private final LogicType aLogicType;
	private final DeviceMatch aDeviceMatch;
	private final VersionFilter aVersionFilter;
	private final CustomizationType aCustomizationType;
	private final SoftwareServiceNaming aServiceNaming;
	private final SalesItemInTracking aSalesItemInTracking;
	
	/**
	 * Copies each builder field reference once; a null builder throws NullPointerException on the
	 * first read.
	 */
	public MetaService(MetaServiceBuilder pBuilder)
	{
		this.aName = pBuilder.aName;
		this.aKey = pBuilder.aKey;
		this.aLogicType = pBuilder.aLogicType;
		this.aDeviceMatch = pBuilder.aDeviceMatch;
		this.aVersionFilter = pBuilder.aVersionFilter;
		this.aCustomizationType = pBuilder.aCustomizationType;
		this.aServiceNaming = pBuilder.aServiceNaming;
		this.aSalesItemInTracking = pBuilder.aSalesItemInTracking;
	}

	public String getName() {

		return aName;
	}

	public KeyString getKey() {

		return aKey;
	}

	public LogicType getLogicType() {

		return aLogicType;
	}

	public DeviceMatch getDeviceMatch() {

		return aDeviceMatch;
	}

	public VersionFilter getVersionFilter() {

		return aVersionFilter;
	}

	public CustomizationType getCustomizationType() {
		
		return aCustomizationType;
	}

	public SoftwareServiceNaming getServiceNaming() {
		
		return aServiceNaming;
	}

	/**
	 * If true we have sales item in tracking numbers
	 */
	public boolean isSalesItemInTracking()
	{
		// Only the YES constant gives true; any other value, including null, gives false.
		return aSalesItemInTracking == SalesItemInTracking.YES;
	}

	@Override
	public String toString() {

		// Shows only the name, so different services with equal names print alike.
		return "MetaService [aName=" + aName + "]";
	}

	@Override
	public int hashCode() {

		// aSalesItemInTracking is left out here just as in equals, which keeps the two consistent.
		return Objects.hash(aCustomizationType, aDeviceMatch, aKey, aLogicType, aName, aServiceNaming, 
				aVersionFilter);
	}

	@Override
	public boolean equals(Object pObj) {
		if(pObj != null && getClass() == pObj.getClass())
		{
			MetaService vOther = (MetaService)pObj;
			// After an exact class match, fields are compared one by one with null-aware checks,
			// so null on both sides counts as equal.
			return Objects.equals(aCustomizationType, vOther.aCustomizationType)
					&& Objects.equals(aDeviceMatch, vOther.aDeviceMatch) 
					&& Objects.equals(aKey, vOther.aKey)
					&& Objects.equals(aLogicType, vOther.aLogicType) 
					&& Objects.equals(aName, vOther.aName)
					&& Objects.equals(aServiceNaming, vOther.aServiceNaming) 
					&& Objects.equals(aVersionFilter, vOther.aVersionFilter);
		}
		else 
			return false;
	}

}
