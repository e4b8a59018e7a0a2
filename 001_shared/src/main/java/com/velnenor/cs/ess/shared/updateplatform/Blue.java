/*
 * Defines the Blue Android platform. Service and software package definitions come from one static
 * ConfigurationSeperateMMC shared by all instances and built from fixed CS and CA setups. Security
 * states and hardware setups reuse the Android defaults.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.List;

public class Blue extends Android {

	public static final KeyString KEY = new KeyString("BLUE");
	private static CSSetup aCSSetup = new CSSetup(
			PlatformMscdfCSSetup.YES,
			ElabelSetup.NO,
			BootCSSetup.YES,
			ResetCustSelectorSetup.NO,
			ContentServiceSetup.SUCR,
			true
			);
	private static CASetup aCASetup = new CASetup(
			MscdfCASetup.SEPARATE,
			BootCASetup.BOTH,
			ElabelSetup.NO,
			ResetCustSelectorSetup.NO,
			ContentServiceSetup.SUCR
			);
	/**
	 * Static initializers run in textual order, so both setups above already exist when this is
	 * built.
	 */
	private static ConfigurationSeperateMMC aConfigurationSeperateMMC = new ConfigurationSeperateMMC(aCSSetup, aCASetup, true);

	public Blue() {
		super(KEY, "Blue", CaseSensitivity.CASE_SENSITIVE);

	}

	@Override
	public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType) {
		return aConfigurationSeperateMMC.getProductServiceDefinitions(pSecurityStateType);
	}

	@Override
	public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle) {
		return aConfigurationSeperateMMC.getSoftwareServiceDefinitions(pSwPkgStyle);
	}

	/**
	 * Also stores the commercial software state through createDefaultSecurityStates, and returns a
	 * new list on each call.
	 */
	@Override
	public List<SecurityState> createSecurityStates() {
		return createDefaultSecurityStates();
	}

	@Override
	public List<HwSetup> getHwSetups() {
		return getaHwSetupList();
	}


	@Override
	public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle, CustomizationType pCustomizationType) {
		return aConfigurationSeperateMMC.getSoftwarePackageDefinition(pSwPkgStyle, pCustomizationType);
	}

}
