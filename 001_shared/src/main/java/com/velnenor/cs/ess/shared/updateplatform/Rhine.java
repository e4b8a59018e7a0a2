/*
 * Describes the Rhine update platform. One CS and CA setup pair feeds a single static
 * ConfigurationMergedeMMC, and the service-definition and software-package lookups forward the
 * caller's argument to it unchanged. createSecurityStates builds the platform's own hardware
 * security states, each pairing one software state with the MS-CDF state of the same security
 * state type. As a side effect, it records the commercial software state on the superclass.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.ArrayList;
import java.util.List;

public class Rhine extends Android {

	/** The key. */
	public static final KeyString KEY = new KeyString("RHINE");

	/**
	 * Static, so one setup is shared by every Rhine instance. Static initialisers run in textual
	 * order, so both setups must stay declared above the configuration object built from them.
	 */
	private static CSSetup aCSSetup = new CSSetup(PlatformMscdfCSSetup.YES, ElabelSetup.OPTIONAL,
			BootCSSetup.NO, ResetCustSelectorSetup.NO, ContentServiceSetup.SUCE, false);

	private static CASetup aCASetup = new CASetup(MscdfCASetup.SEPARATE, BootCASetup.NO, ElabelSetup.OPTIONAL,
			ResetCustSelectorSetup.NO, ContentServiceSetup.SUCE);

	private static AndroidMMC aConfigurationMergedeMMC = new ConfigurationMergedeMMC(aCSSetup, aCASetup);

	/**
	 * Constructs a Rhine for all Rhines.
	 */
	Rhine() {
		// Passes the key, the display name and CASE_INSENSITIVE to the superclass. The constructor
		// is package-private, so instances are created only inside this package.
		super(KEY, "Rhine", CaseSensitivity.CASE_INSENSITIVE);
	}

	/** {@inheritDoc} */
	@Override
	public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType) {
		return aConfigurationMergedeMMC.getProductServiceDefinitions(pSecurityStateType);
	}

	/** {@inheritDoc} */
	@Override
	public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle) {
		return aConfigurationMergedeMMC.getSoftwareServiceDefinitions(pSwPkgStyle);
	}

	/** {@inheritDoc} */
	@Override
	public List<SecurityState> createSecurityStates() {

		SWSecurityState vDevMscdf = new SWSecurityState(new KeyString("MS-CDF_Dev"), SecurityStateType.DEVELOPMENT, CustomizationType.MS_CDF);
		SWSecurityState vDevSW = new SWSecurityState(new KeyString("HWC_Rhine_Dev_004"), SecurityStateType.DEVELOPMENT, CustomizationType.SOFTWARE);

		SWSecurityState vPcmMscdf = new SWSecurityState(new KeyString("MS-CDF_Pcm"), SecurityStateType.PRECOMMERCIAL, CustomizationType.MS_CDF);
		SWSecurityState vPreCommercialSW = new SWSecurityState(new KeyString("HWC_Rhine_Pcm_004"), SecurityStateType.PRECOMMERCIAL, CustomizationType.SOFTWARE);
		SWSecurityState vPreCommercialSWTMOUS = new SWSecurityState(new KeyString("HWC_Rhine_TMOUS_Pcm_004"), SecurityStateType.PRECOMMERCIAL, CustomizationType.SOFTWARE);

		SWSecurityState vComMscdf = new SWSecurityState(new KeyString("MS-CDF_Com"), SecurityStateType.COMMERCIAL, CustomizationType.MS_CDF);
		// Stored through the superclass setter rather than a local, because the commercial
		// hardware state below reads it back with getCommercialSW. The setter must therefore run
		// first, and each call to this method replaces the stored value.
		setCommercialSW(new SWSecurityState(new KeyString("HWC_Rhine_Com_004"), SecurityStateType.COMMERCIAL, CustomizationType.SOFTWARE));
		SWSecurityState vCommercialSWTMOUS = new SWSecurityState(new KeyString("HWC_Rhine_TMOUS_Com_004"), SecurityStateType.COMMERCIAL, CustomizationType.SOFTWARE);

		// Five states result: one development, two pre-commercial and two commercial. Each
		// hardware key string equals the key of its paired software state, and each TMOUS variant
		// shares its type's MS-CDF state with the plain variant.
		List<SecurityState> vHWList = new ArrayList<SecurityState>();

		vHWList.add(buildSecurityState("HWC_Rhine_Dev_004", SecurityStateType.DEVELOPMENT, vDevSW, vDevMscdf));

		vHWList.add(buildSecurityState("HWC_Rhine_Pcm_004", SecurityStateType.PRECOMMERCIAL, vPreCommercialSW, vPcmMscdf));
		vHWList.add(buildSecurityState("HWC_Rhine_TMOUS_Pcm_004", SecurityStateType.PRECOMMERCIAL, vPreCommercialSWTMOUS, vPcmMscdf));

		vHWList.add(buildSecurityState("HWC_Rhine_Com_004", SecurityStateType.COMMERCIAL, getCommercialSW(), vComMscdf));
		vHWList.add(buildSecurityState("HWC_Rhine_TMOUS_Com_004", SecurityStateType.COMMERCIAL, vCommercialSWTMOUS, vComMscdf));

		return vHWList;
	}

	/** {@inheritDoc} */
	@Override
	public List<HwSetup> getHwSetups() {
	    return getaHwSetupList();
	}

	/** {@inheritDoc} */
    @Override
    public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle, CustomizationType pCustomizationType) {
        return aConfigurationMergedeMMC.getSoftwarePackageDefinition(pSwPkgStyle, pCustomizationType);
    }
}
