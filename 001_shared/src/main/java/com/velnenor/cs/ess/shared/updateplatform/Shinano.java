/*
 * Describes the Shinano update platform on a static merged-MMC configuration whose CS and CA
 * setups differ from Rhine's only in MscdfCASetup.OPTIONAL. It copies the configuration's service
 * definitions and appends its own: DIAG and HIDDEN_MENUS on/off services for every security state
 * type, plus a REFURBISH service only for PRERELEASE packages. createSecurityStates builds five
 * hardware security states, pairing software and MS-CDF states by type, and stores the commercial
 * software state on the superclass. Software package definitions are forwarded unchanged.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.MsCdfPerSalesItem;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Shinano extends Android {

	/** The key. */
	public static final KeyString KEY = new KeyString("SHINANO");

	private static CSSetup aCSSetup = new CSSetup(PlatformMscdfCSSetup.YES, ElabelSetup.OPTIONAL,
			BootCSSetup.NO, ResetCustSelectorSetup.NO, ContentServiceSetup.SUCE, false);

	private static CASetup aCASetup = new CASetup(MscdfCASetup.OPTIONAL, BootCASetup.NO, ElabelSetup.OPTIONAL,
			ResetCustSelectorSetup.NO, ContentServiceSetup.SUCE);

	private static AndroidMMC aConfigurationMergedeMMC = new ConfigurationMergedeMMC(aCSSetup, aCASetup);

	/**
	 * Constructs a Shinano for all Shinanos.
	 */
	Shinano() {
		super(KEY, "Shinano", CaseSensitivity.CASE_INSENSITIVE);
	}

	/** {@inheritDoc} */
	@Override
	public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType) {

		// Copies the delegate's result into a new list, so the appends below never write into the
		// list the shared configuration returned. For any security state type, the result has four
		// more entries than the delegate's.
		ArrayList<ServiceDefinition> vServiceDefinitions = new ArrayList<ServiceDefinition>(aConfigurationMergedeMMC
				.getProductServiceDefinitions(pSecurityStateType));

		// One empty list instance is handed to all four definitions below, so these services name
		// no software files. The list must stay empty, since any later addition would show up in
		// all four.
		List<FileKeyDefinition> vSoftwareFileKeyList = new ArrayList<>();

		// Each on/off pair lists LOADER before the file key named like its logic type, and none
		// uses MS-CDF per sales item.
		vServiceDefinitions.add(new ServiceDefinition(LogicType.DIAG_ON, vSoftwareFileKeyList,
				Arrays.asList(new FileKey[]{AndroidFileKey.LOADER, AndroidFileKey.DIAG_ON}), MsCdfPerSalesItem.NO));
		vServiceDefinitions.add(new ServiceDefinition(LogicType.DIAG_OFF, vSoftwareFileKeyList,
				Arrays.asList(new FileKey[]{AndroidFileKey.LOADER, AndroidFileKey.DIAG_OFF}), MsCdfPerSalesItem.NO));

		vServiceDefinitions.add(new ServiceDefinition(LogicType.HIDDEN_MENUS_ON, vSoftwareFileKeyList,
				Arrays.asList(new FileKey[]{AndroidFileKey.LOADER, AndroidFileKey.HIDDEN_MENUS_ON}), MsCdfPerSalesItem.NO));
		vServiceDefinitions.add(new ServiceDefinition(LogicType.HIDDEN_MENUS_OFF, vSoftwareFileKeyList,
				Arrays.asList(new FileKey[]{AndroidFileKey.LOADER, AndroidFileKey.HIDDEN_MENUS_OFF}), MsCdfPerSalesItem.NO));

		return vServiceDefinitions;
	}

	/** {@inheritDoc} */
	@Override
	public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle) {

		ArrayList<ServiceDefinition> vServiceDefinitions = new ArrayList<ServiceDefinition>(aConfigurationMergedeMMC
				.getSoftwareServiceDefinitions(pSwPkgStyle));

		// A null package style throws NullPointerException here. Any style other than PRERELEASE
		// gets only a copy of the delegate's definitions.
		if (pSwPkgStyle.equals(SwPkgStyle.PRERELEASE)) {

			// Built fresh on each call, so this REFURBISH definition owns its list. Only MS_CDF is
			// mandatory, while APP_SW, FSP and E_LABEL files may be left out.
			List<FileKeyDefinition> vSoftwareFileKeyList = new ArrayList<>();
			vSoftwareFileKeyList.add(new FileKeyDefinition(AndroidFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
			vSoftwareFileKeyList.add(new FileKeyDefinition(AndroidFileKey.FSP, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
			vSoftwareFileKeyList.add(new FileKeyDefinition(AndroidFileKey.MS_CDF, FileKeyDefinition.FileKeyRequiredness.MANDATORY));
			vSoftwareFileKeyList.add(new FileKeyDefinition(AndroidFileKey.E_LABEL, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));

			vServiceDefinitions.add(new ServiceDefinition(LogicType.REFURBISH, vSoftwareFileKeyList, Arrays.asList(
					new FileKey[]{AndroidFileKey.LOADER}), MsCdfPerSalesItem.NO));

		}

		return vServiceDefinitions;

	}

	/** {@inheritDoc} */
	@Override
	public List<SecurityState> createSecurityStates() {

		SWSecurityState vDevMscdf = new SWSecurityState(new KeyString("MS-CDF_Dev"), SecurityStateType.DEVELOPMENT, CustomizationType.MS_CDF);
		SWSecurityState vDevSW = new SWSecurityState(new KeyString("HWC_Shinano_Dev_003"), SecurityStateType.DEVELOPMENT, CustomizationType.SOFTWARE);

		SWSecurityState vPcmMscdf = new SWSecurityState(new KeyString("MS-CDF_Pcm"), SecurityStateType.PRECOMMERCIAL, CustomizationType.MS_CDF);
		SWSecurityState vPreCommercialSW = new SWSecurityState(new KeyString("HWC_Shinano_Pcm_003"), SecurityStateType.PRECOMMERCIAL, CustomizationType.SOFTWARE);
		SWSecurityState vPreCommercialSWVZW = new SWSecurityState(new KeyString("HWC_Shinano_VZW_Pcm_003"), SecurityStateType.PRECOMMERCIAL, CustomizationType.SOFTWARE);

		SWSecurityState vComMscdf = new SWSecurityState(new KeyString("MS-CDF_Com"), SecurityStateType.COMMERCIAL, CustomizationType.MS_CDF);
		// Stored through the superclass setter because the commercial hardware state below reads
		// it back with getCommercialSW, so the setter must run first. Each call to this method
		// replaces the stored value.
		setCommercialSW(new SWSecurityState(new KeyString("HWC_Shinano_Com_003"), SecurityStateType.COMMERCIAL, CustomizationType.SOFTWARE));
		SWSecurityState vCommercialSWVZW = new SWSecurityState(new KeyString("HWC_Shinano_VZW_Com_003"), SecurityStateType.COMMERCIAL, CustomizationType.SOFTWARE);

		// Result: one development, two pre-commercial and two commercial states. Each hardware key
		// equals its software state's key, and each VZW variant shares its type's MS-CDF state
		// with the plain variant.
		List<SecurityState> vHWList = new ArrayList<SecurityState>();

		vHWList.add(buildSecurityState("HWC_Shinano_Dev_003", SecurityStateType.DEVELOPMENT, vDevSW, vDevMscdf));

		vHWList.add(buildSecurityState("HWC_Shinano_Pcm_003", SecurityStateType.PRECOMMERCIAL, vPreCommercialSW, vPcmMscdf));
		vHWList.add(buildSecurityState("HWC_Shinano_VZW_Pcm_003", SecurityStateType.PRECOMMERCIAL, vPreCommercialSWVZW, vPcmMscdf));

		vHWList.add(buildSecurityState("HWC_Shinano_Com_003", SecurityStateType.COMMERCIAL, getCommercialSW(), vComMscdf));
		vHWList.add(buildSecurityState("HWC_Shinano_VZW_Com_003", SecurityStateType.COMMERCIAL, vCommercialSWVZW, vComMscdf));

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
