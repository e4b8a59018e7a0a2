/*
 * Keeps Android service definitions in two maps of lists: one keyed by security state type
 * (COMMERCIAL, PRECOMMERCIAL, DEVELOPMENT) and one by package style (COMMERCIAL, PRERELEASE). A
 * third map of software package definitions is supplied through a setter. The add methods append
 * to those lists and the get methods return the same list objects, so later additions show up in
 * lists already handed out. setupServiceDefinitionsForCA turns a CASetup into PRERELEASE
 * definitions. Only the keys created in the init methods are accepted; the others throw
 * UpdatePlatformException.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.MsCdfPerSalesItem;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidMMC implements AndroidServiceDefinition{
	
	private Map<SecurityStateType,List<ServiceDefinition>> aProductServiceDefinitionMap;
	private Map<SwPkgStyle,List<ServiceDefinition>> aSoftwareServiceDefinitionMap;
	/**
	 * Stays null until setSoftwarePakageDefinitionMap is called; getSoftwarePackageDefinition
	 * needs it set and needs an entry for the requested style.
	 */
	private Map<SwPkgStyle,Map<CustomizationType,SoftwarePackageDefinition>> aSoftwarePakageDefinitionMap;
  
	public AndroidMMC(){
		// The maps must exist before the activation definition is added below; otherwise the get
		// on the product map yields null and the add fails.
		initProductServiceMap();
		initSoftwareServiceMap();
		List<FileKey> vPlatformKeyList = new ArrayList<FileKey>();
		vPlatformKeyList.add(Android.AndroidFileKey.LOADER);
	    // Every instance starts with one COMMERCIAL product definition: ACTIVATION with no
	    // software keys and LOADER as its only platform key.
	    aProductServiceDefinitionMap.get(SecurityStateType.COMMERCIAL).add(
				new ServiceDefinition(LogicType.ACTIVATION, new ArrayList<FileKeyDefinition>(), vPlatformKeyList, MsCdfPerSalesItem.NO)
			);
	}

	private void initSoftwareServiceMap() {
		aSoftwareServiceDefinitionMap = new HashMap<SwPkgStyle,List<ServiceDefinition>>();
		aSoftwareServiceDefinitionMap.put(SwPkgStyle.COMMERCIAL, new ArrayList<ServiceDefinition>());
		aSoftwareServiceDefinitionMap.put(SwPkgStyle.PRERELEASE, new ArrayList<ServiceDefinition>());
	}

	private void initProductServiceMap() {
		aProductServiceDefinitionMap = new HashMap<SecurityStateType,List<ServiceDefinition>>();
		aProductServiceDefinitionMap.put(SecurityStateType.COMMERCIAL, new ArrayList<ServiceDefinition>());
		aProductServiceDefinitionMap.put(SecurityStateType.PRECOMMERCIAL, new ArrayList<ServiceDefinition>());
		aProductServiceDefinitionMap.put(SecurityStateType.DEVELOPMENT, new ArrayList<ServiceDefinition>());	
	}
	
	protected void setSoftwarePakageDefinitionMap(Map<SwPkgStyle,Map<CustomizationType,SoftwarePackageDefinition>> pSoftwareDefinitionMap) {
		aSoftwarePakageDefinitionMap = pSoftwareDefinitionMap;
	}


	@Override
	public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType) {
		// A null type fails all three comparisons and so also ends in UpdatePlatformException.
		if (!(pSecurityStateType == SecurityStateType.COMMERCIAL || pSecurityStateType == SecurityStateType.PRECOMMERCIAL || pSecurityStateType == SecurityStateType.DEVELOPMENT)) {
			throw new UpdatePlatformException("Unknown security state type: " + pSecurityStateType);
		}
		return aProductServiceDefinitionMap.get(pSecurityStateType);
	}

	@Override
	public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle) {
		// Calls equals on the argument, so null throws NullPointerException here rather than
		// UpdatePlatformException.
		if (!(pSwPkgStyle.equals(SwPkgStyle.COMMERCIAL) || pSwPkgStyle.equals(SwPkgStyle.PRERELEASE))) {
			throw new UpdatePlatformException("Unknown softwarepackage style :" + pSwPkgStyle);
		}
		return aSoftwareServiceDefinitionMap.get(pSwPkgStyle);
	}

	@Override
	public void addProductServiceDefinition(SecurityStateType pSecurityStateType, ServiceDefinition pServiceDefinition) {
		if (pSecurityStateType != SecurityStateType.COMMERCIAL && pSecurityStateType != SecurityStateType.PRECOMMERCIAL && pSecurityStateType != SecurityStateType.DEVELOPMENT) {
			throw new UpdatePlatformException("Unknown security state type: " + pSecurityStateType);
		}
		aProductServiceDefinitionMap.get(pSecurityStateType).add(pServiceDefinition);
	}

	@Override
	public void addSoftwareServiceDefinition(SwPkgStyle pSwPkgStyle, ServiceDefinition pServiceDefinition) {
		if (!(pSwPkgStyle.equals(SwPkgStyle.COMMERCIAL) || pSwPkgStyle.equals(SwPkgStyle.PRERELEASE))) {
			throw new UpdatePlatformException("Unknown softwarepackage style: " + pSwPkgStyle);
		}
		aSoftwareServiceDefinitionMap.get(pSwPkgStyle).add(pServiceDefinition);
	}

	public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle,
			CustomizationType pCustomizationType) {
		// Only the customization type is checked; the style goes straight to the map, and a style
		// with no entry makes the second get fail on null.
		if (!(pCustomizationType == CustomizationType.MS_CDF || pCustomizationType == CustomizationType.SOFTWARE)) {
			throw new UpdatePlatformException("Unknown Customization Type: " + pCustomizationType);
		}
		return aSoftwarePakageDefinitionMap.get(pSwPkgStyle)
				.get(pCustomizationType);
	}

	/**
	 * Example with Blue's setup (SEPARATE, BOTH, no e-label, no reset selector, SUCR): PRERELEASE
	 * gets, in order, MEM_STICK_CONTENT_LOAD (MS_CDF; LOADER), then SOFTWARE_UPDATE (APP_SW, FSP;
	 * LOADER, BOOT, BOOT_CONFIG), then SOFTWARE_UPDATE_CONTENT_REFRESH with the same keys. Nothing
	 * is cleared first, so a second call appends these definitions again.
	 */
	protected void setupServiceDefinitionsForCA(CASetup pCASetup)  {
		List<FileKeyDefinition> vSoftwareKeysTest = new ArrayList<FileKeyDefinition>();
		
		List<FileKey>vPlatformKeysTest = new ArrayList<FileKey>();
		vSoftwareKeysTest.add( new FileKeyDefinition(Android.AndroidFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		vSoftwareKeysTest.add( new FileKeyDefinition(Android.AndroidFileKey.FSP, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		// Any e-label setting other than NO adds the optional E_LABEL key.
		if (pCASetup.getELabelSetup() != ElabelSetup.NO) {
			vSoftwareKeysTest.add( new FileKeyDefinition(Android.AndroidFileKey.E_LABEL,  FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		}
		vPlatformKeysTest.add(Android.AndroidFileKey.LOADER);

		// The MS_CDF load definition has its own key lists and is added before both software
		// update definitions.
		if (pCASetup.getMscdfSetup() != MscdfCASetup.NO) {
			List<FileKeyDefinition> vMscdfSoftwareKeys = new ArrayList<FileKeyDefinition>();
			List<FileKey> vMscdfPlatformKeys = new ArrayList<FileKey>();
			vMscdfSoftwareKeys.add(new FileKeyDefinition(Android.AndroidFileKey.MS_CDF, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
			vMscdfPlatformKeys.add(Android.AndroidFileKey.LOADER);
			ServiceDefinition vMemStickLoad = new ServiceDefinition(LogicType.MEM_STICK_CONTENT_LOAD, vMscdfSoftwareKeys, vMscdfPlatformKeys, MsCdfPerSalesItem.NO);
			addSoftwareServiceDefinition(SwPkgStyle.PRERELEASE, vMemStickLoad);
		}

		// BOTH adds BOOT here and BOOT_CONFIG in the next check; NO adds neither.
		if (pCASetup.getBootSetup() == BootCASetup.BOOT_ONLY || pCASetup.getBootSetup() == BootCASetup.BOTH) {
			vPlatformKeysTest.add(Android.AndroidFileKey.BOOT);
		}

		if (pCASetup.getBootSetup() == BootCASetup.BOOT_CONFIG_ONLY || pCASetup.getBootSetup() == BootCASetup.BOTH) {
			vPlatformKeysTest.add(Android.AndroidFileKey.BOOT_CONFIG);
		}

		if (pCASetup.getResetCustSelectorSetup() == ResetCustSelectorSetup.YES) {
			vPlatformKeysTest.add(Android.AndroidFileKey.RESET_CUST_SELECTOR);
		}
		ServiceDefinition vSoftwareUpdate = new ServiceDefinition(LogicType.SOFTWARE_UPDATE, vSoftwareKeysTest, vPlatformKeysTest, MsCdfPerSalesItem.NO);
		addSoftwareServiceDefinition(SwPkgStyle.PRERELEASE, vSoftwareUpdate);
		// SUCE selects the erase variant and any other content setup selects refresh; this
		// definition gets the same key list objects as the software update definition.
		ServiceDefinition vContentService = new ServiceDefinition(
				pCASetup.getContentServiceSetup() == ContentServiceSetup.SUCE ? LogicType.SOFTWARE_UPDATE_CONTENT_ERASE
						: LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH,
				vSoftwareKeysTest, vPlatformKeysTest, MsCdfPerSalesItem.NO);
		addSoftwareServiceDefinition(SwPkgStyle.PRERELEASE, vContentService);
	}

}
