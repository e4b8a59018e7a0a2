/*
 * Describes the Rio Grande update platform with a separate-MMC configuration, no e-label in either
 * setup, BootCASetup.BOTH and the SUCR content service. Every service-definition and
 * software-package lookup is forwarded to that one static configuration object. Security states
 * come from the superclass default instead of a list built here.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.List;

public class RioGrande extends Android {

	/** The key. */
	public static final KeyString KEY = new KeyString("RIOGRANDE");

	private static CSSetup aCSSetup = new CSSetup(PlatformMscdfCSSetup.YES, ElabelSetup.NO, BootCSSetup.NO,
			ResetCustSelectorSetup.NO, ContentServiceSetup.SUCR, false);

	private static CASetup aCASetup = new CASetup(MscdfCASetup.SEPARATE, BootCASetup.BOTH, ElabelSetup.NO,
			ResetCustSelectorSetup.NO, ContentServiceSetup.SUCR);

	/**
	 * Built once from the two setups above, which must stay declared before it because static
	 * initialisers run in textual order.
	 */
	private static ConfigurationSeperateMMC aConfigurationSeperateMMC = new ConfigurationSeperateMMC(aCSSetup, aCASetup, false);

	/**
	 * Constructs a RioGrande for all RioGrandes.
	 */
	RioGrande() {
		// Unlike Rhine and Shinano, passes CASE_SENSITIVE to the superclass.
		super(KEY, "Rio Grande", CaseSensitivity.CASE_SENSITIVE);
	}

	/** {@inheritDoc} */
	@Override
	public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType) {
		return aConfigurationSeperateMMC.getProductServiceDefinitions(pSecurityStateType);
	}

	/** {@inheritDoc} */
	@Override
	public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle) {
		return aConfigurationSeperateMMC.getSoftwareServiceDefinitions(pSwPkgStyle);
	}

	/** {@inheritDoc} */
	@Override
	public List<SecurityState> createSecurityStates() {
		// Uses the inherited default list, so no platform-specific hardware keys are built here.
		return createDefaultSecurityStates();
	}

	/** {@inheritDoc} */
	@Override
	public List<HwSetup> getHwSetups() {
	    return getaHwSetupList();
	}

	/** {@inheritDoc} */
    @Override
    public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle, CustomizationType pCustomizationType) {
        return aConfigurationSeperateMMC.getSoftwarePackageDefinition(pSwPkgStyle, pCustomizationType);
    }
}
