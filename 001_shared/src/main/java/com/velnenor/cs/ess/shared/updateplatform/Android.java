/*
 * Provides the shared base for Android update platforms. It derives version information from
 * device identifiers or software components, lists the allowed software variants per customization
 * type, maps file-key names to AndroidFileKey constants and builds the default development and
 * commercial security states. createDefaultSecurityStates also records the commercial software
 * security state in aCommercialSW, which getDefaultCSSWSecurityState and getCommercialSW return.
 * The constructor requires that field to be set once super(...) returns, so it must be assigned
 * while the superclass constructor runs. Each instance starts with a single default hardware
 * setup.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.software.ISoftwareComponent;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ess.shared.software.SoftwareVariant;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Android extends UpdatePlatform {

	/**
	 * Starts as a one-element list holding the default setup; the getter hands out this same list
	 * object and the setter replaces it.
	 */
	private List<HwSetup> aHwSetupList;

	/**
	 * Has no field initializer, so a value assigned while the superclass constructor runs is kept;
	 * an initializer would run after super(...) and overwrite it, tripping the check in the
	 * constructor.
	 */
	private SWSecurityState aCommercialSW;

	Android(KeyString pKey, String pName, CaseSensitivity pSecurityStateCaseSensitivity) {
		super(pKey, pName, pSecurityStateCaseSensitivity);
		// The default hardware setup gets a set holding one empty set of key-value pairs, that is
		// one identifier combination with no entries.
		Set<Set<KeyValuePair>> vKeyValuePairs = new HashSet<Set<KeyValuePair>>();
		vKeyValuePairs.add(new HashSet<KeyValuePair>());
		aHwSetupList = new ArrayList<HwSetup>();
		aHwSetupList.add(new HwSetup(new KeyString("Default"), "Default", vKeyValuePairs));
		// Nothing in this constructor assigns the field, so construction throws
		// IllegalStateException unless createDefaultSecurityStates or setCommercialSW ran during
		// super(...).
		if (aCommercialSW == null) {
			throw new IllegalStateException("Default CS Security State not set");
		}
	}


	@Override
	public SWSecurityState getDefaultCSSWSecurityState() {
		return aCommercialSW;

	}

	/**
	 * Builds a development hardware state (Color=Brown) and a commercial one (Color=Red), each
	 * grouping one SOFTWARE and one MS_CDF software state of the same type. As a side effect each
	 * call stores a fresh commercial SOFTWARE state in aCommercialSW, replacing any earlier one.
	 */
	protected List<SecurityState> createDefaultSecurityStates() {

		SWSecurityState vDevMscdf = new SWSecurityState(new KeyString("MS-CDF_Dev"),
				SecurityStateType.DEVELOPMENT,
				CustomizationType.MS_CDF);
		SWSecurityState vDevSW = new SWSecurityState(new KeyString("Android_Legacy_Dev"),
				SecurityStateType.DEVELOPMENT,
				CustomizationType.SOFTWARE);

		HashSet<SWSecurityState> vDevSWSet = new HashSet(Arrays.asList(new SWSecurityState[] { vDevSW, vDevMscdf }));
		SWSecurityState vComMscdf = new SWSecurityState(new KeyString("MS-CDF_Com"),
				SecurityStateType.COMMERCIAL,
				CustomizationType.MS_CDF);

		aCommercialSW = new SWSecurityState(new KeyString("Android_Legacy_Com"),
				SecurityStateType.COMMERCIAL,
				CustomizationType.SOFTWARE);

		HashSet<SWSecurityState> vCommercialSWSet = new HashSet(Arrays.asList(new SWSecurityState[] {
				aCommercialSW,
				vComMscdf }));

		SecurityState vDevHW = new SecurityState(new KeyString("Android_Legacy_Dev"),
				new HashSet(Arrays.asList(new KeyValuePair[] { new KeyValuePair("Color", "Brown") })),
				vDevSWSet,
				SecurityStateType.DEVELOPMENT);

		SecurityState vCommercialHW = new SecurityState(new KeyString("Android_Legacy_Com"),
				new HashSet(Arrays.asList(new KeyValuePair[] { new KeyValuePair("Color", "Red") })),
				vCommercialSWSet,
				SecurityStateType.COMMERCIAL);

		return Arrays.asList(new SecurityState[] { vDevHW, vCommercialHW });
	}

	/**
	 * The only identifier is the pair SecurityState=pKey; for example, key "X" with two software
	 * states yields one pair and a set of those two, with duplicates removed by the set.
	 */
	protected SecurityState buildSecurityState(String pKey, SecurityStateType pSecurityStateType, SWSecurityState... pSwSecurityStates) {
		HashSet<SWSecurityState> vSWSet = new HashSet(Arrays.asList(pSwSecurityStates));
		return new SecurityState(new KeyString(pKey),
				new HashSet(Arrays.asList(new KeyValuePair[] { new KeyValuePair("SecurityState", pKey) {} })),
				vSWSet,
				pSecurityStateType);
	}

	public SWSecurityState getCommercialSW() {
		return aCommercialSW;
	}

	protected void setCommercialSW(SWSecurityState pCommercialSW) {
		aCommercialSW = pCommercialSW;
	}

	@Override
	public VersionInfo createFromIdentifiers(DeviceIdentifiers pDeviceIdentifiers) {
		String vAppSwVersion = pDeviceIdentifiers.getValue("AppSWVer");
		String vCDFVersion = pDeviceIdentifiers.getValue("CDFVer");
		return new AndroidVersionInfo(vAppSwVersion, vCDFVersion);
	}

	@Override
	public VersionInfo createFromSoftwareComponents(Set<? extends ISoftwareComponent> pISoftwareComponents,
			CustomizationType pCustomizationType) {

		// MS_CDF versions use only the MS_CDF component, SOFTWARE versions pair APP_SW with CDF,
		// and any other type throws UpdatePlatformException.
		switch (pCustomizationType) {
		case MS_CDF:
			return new MSCDFVersionInfo(getComponentVersion(pISoftwareComponents, SoftwareComponentType.MS_CDF));
		case SOFTWARE:
			return new AndroidVersionInfo(getComponentVersion(pISoftwareComponents, SoftwareComponentType.APP_SW),
					getComponentVersion(pISoftwareComponents, SoftwareComponentType.CDF));
		default:
			throw new UpdatePlatformException("Unhandled customization type:" + pCustomizationType);
		}
	}

	/**
	 * Returns the version of the first component of the given type in the set's iteration order,
	 * so with two such components the result depends on that order; with none it returns the empty
	 * string rather than null.
	 */
	private String getComponentVersion(Set<? extends ISoftwareComponent> pISoftwareComponents,
			SoftwareComponentType pSoftwareComponentType) {
		for (ISoftwareComponent vSoftwareComponent : pISoftwareComponents) {
			if (vSoftwareComponent.getType() == pSoftwareComponentType) {
				return vSoftwareComponent.getVersion();
			}
		}
		return "";
	}

	@Override
	public HWCustomizations getHWCustomizations() {
		// Always one DEFAULT customization with no identifiers, rebuilt on each call.
		Set<KeyValuePair> vIdentifiers = Collections.<KeyValuePair>emptySet();
		List<HWCustomization> vHWCustomizationList =
				Arrays.asList(new HWCustomization[] { new HWCustomization(new KeyString("DEFAULT"),
						"Default",
						vIdentifiers) });
		return new HWCustomizations(vHWCustomizationList);
	}

	@Override
	public Set<SoftwareVariant> getSoftwareVariants(CustomizationType pCustomizationType) {

		// MS_CDF allows only DEFAULT, SOFTWARE allows the three build variants without DEFAULT,
		// and any other type allows all four.
		switch (pCustomizationType) {
		case MS_CDF:
			return EnumSet.of(SoftwareVariant.DEFAULT);
		case SOFTWARE:
			return EnumSet.of(SoftwareVariant.USER, SoftwareVariant.USER_DEBUG, SoftwareVariant.ENGINEERING);
		default:
			return EnumSet.allOf(SoftwareVariant.class);
		}
	}

	/**
	 * Each constant's name is its value, so createFileKey(key.getValue()) returns the same key.
	 */
	public enum AndroidFileKey implements FileKey {
		LOADER,
		BOOT,
		BOOT_CONFIG,
		APP_SW,
		FSP,
		MS_CDF,
		E_LABEL,
		ETS_APP_SW,
		ETS_FSP,
		ETS_BOOT,
		RESET_CUST_SELECTOR,
		DIAG_ON,
		DIAG_OFF,
		HIDDEN_MENUS_ON,
		HIDDEN_MENUS_OFF;

		@Override
		public String getValue() {
			return name();
		}

		@Override
		public boolean isMsCdf() {
			return this == MS_CDF;
		}
	}

	@Override
	public FileKey createFileKey(String pValue) {
		// Enum.valueOf matches the exact, case-sensitive constant name and throws
		// IllegalArgumentException for an unknown name and NullPointerException for null.
		return AndroidFileKey.valueOf(pValue);
	}

	public List<HwSetup> getaHwSetupList() {
		return aHwSetupList;
	}

	public void setaHwSetupList(List<HwSetup> aHwSetupList) {
		this.aHwSetupList = aHwSetupList;
	}

}
