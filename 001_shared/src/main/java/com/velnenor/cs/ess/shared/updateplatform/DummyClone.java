/*
 * Defines a fixed update platform keyed DUMMYCLONE whose hardware setups, security states, package
 * definitions and service definitions are all hardcoded. The constructor builds two hardware
 * setups and a map from package style and customization type to package definition. It seeds that
 * map from SoftwarePackageDefinitionBuilder, then replaces the COMMERCIAL and PRERELEASE entries
 * with definitions built locally; getSoftwarePackageDefinition only reads the map.
 * createSecurityStates must run before getDefaultCSSWSecurityState returns anything but null,
 * because it is what assigns the commercial state. Both version factory methods always yield
 * version 1, so any two such versions compare equal.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.software.ISoftwareComponent;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ess.shared.software.SoftwareVariant;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.MsCdfPerSalesItem;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.FileItem;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.FileMetaData;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.Fixedness;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.Requiredness;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwareComponentItem;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DummyClone extends UpdatePlatform
{
	/**
	 * Platform key handed to the UpdatePlatform constructor.
	 */
	public static final KeyString KEY = new KeyString("DUMMYCLONE");

	/**
	 * Filled with HW1 and HW2 in the constructor; getHwSetups hands out this same list.
	 */
	private List<HwSetup> aHwSetupList = new ArrayList<HwSetup>();

	private CSSetup aCSSetup;
	private CASetup aCASetup;
	/**
	 * Set to true only by buildCASoftwareDefinition, and only when the CA MS CDF setup is
	 * OPTIONAL; with MscdfCASetup.NO it stays false.
	 */
	private boolean aCAIncludeMscdf;

	/**
	 * Overwritten with a fresh list by every getFiles call on the CS and CA definitions, so it
	 * holds whichever list was built last.
	 */
	private List<FileItem> aFileItems;

	/**
	 * Outer key is the package style, inner key the customization type; lookups chain both gets.
	 */
	private Map<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>> aSoftwarePakageDefinitionMap;

	/**
	 * getValue returns the constant name, so createFileKey(key.getValue()) gives back the same
	 * constant.
	 */
	public enum DummyFileKey implements FileKey
	{
		LOADER, APP_SW, FSP, MS_CDF, IDVER_OPT_MUT, NONE_OPT_MUT, IDVER_MAN_MUT, NONE_MAN_MUTABLE, IDVER_OPT_FIX, NONE_OPT_FIX, IDVER_MAN_FIXED, NONE_MAN_FIXED;

		@Override
		public String getValue()
		{
			return name();
		}

		@Override
		public boolean isMsCdf()
		{
			// Only MS_CDF reports itself as an MS CDF key.
			return this == MS_CDF;
		}
	}

	/**
	 * Null until createSecurityStates runs and assigns the commercial SOFTWARE state.
	 */
	private SWSecurityState aCommercialSW;

	protected DummyClone()
	{
		super(KEY, "DummyClone", CaseSensitivity.CASE_SENSITIVE);

		// HW1 is described by one key set containing only HwId=1, and HW2 by one containing only
		// HwId=2.
		Set<Set<KeyValuePair>> vKeyValuePairsHW1 = new HashSet<Set<KeyValuePair>>();
		HashSet<KeyValuePair> vKeyValuesHW1 = new HashSet<KeyValuePair>();
		vKeyValuesHW1.add(new KeyValuePair("HwId", "1"));
		vKeyValuePairsHW1.add(vKeyValuesHW1);

		Set<Set<KeyValuePair>> vKeyValuePairsHW2 = new HashSet<Set<KeyValuePair>>();
		HashSet<KeyValuePair> vKeyValuesHW2 = new HashSet<KeyValuePair>();
		vKeyValuesHW2.add(new KeyValuePair("HwId", "2"));
		vKeyValuePairsHW2.add(vKeyValuesHW2);

		aHwSetupList.add(new HwSetup(new KeyString("HW1"), "HW1", vKeyValuePairsHW1));
		aHwSetupList.add(new HwSetup(new KeyString("HW2"), "HW2", vKeyValuePairsHW2));

		// Every CS option is NO, so buildCSSoftwareDefinition adds neither E_LABEL nor BOOT.
		aCSSetup = new CSSetup(PlatformMscdfCSSetup.NO, ElabelSetup.NO, BootCSSetup.NO, null, null, false);

		// MscdfCASetup.NO keeps aCAIncludeMscdf false and leaves MS_CDF out of the CA component
		// list.
		aCASetup = new CASetup(MscdfCASetup.NO, BootCASetup.NO, ElabelSetup.NO, null, null);

		// The builder reads both setups, so they must be assigned above this line.
		SoftwarePackageDefinitionBuilder vSoftwarePackageDefinitionBuilder = new SoftwarePackageDefinitionBuilder(aCSSetup, aCASetup);
		aSoftwarePakageDefinitionMap = vSoftwarePackageDefinitionBuilder.build();
		// put replaces any COMMERCIAL or PRERELEASE map the builder returned, so only the entries
		// added below remain for those styles; COMMERCIAL with MS_CDF, for example, then looks up
		// to null.
		aSoftwarePakageDefinitionMap.put(SwPkgStyle.COMMERCIAL, new HashMap<CustomizationType, SoftwarePackageDefinition>());
		aSoftwarePakageDefinitionMap.put(SwPkgStyle.PRERELEASE, new HashMap<CustomizationType, SoftwarePackageDefinition>());
		// These builders read aCSSetup and aCASetup, so they must run after those fields are set.
		aSoftwarePakageDefinitionMap.get(SwPkgStyle.COMMERCIAL).put(CustomizationType.SOFTWARE, buildCSSoftwareDefinition());
		aSoftwarePakageDefinitionMap.get(SwPkgStyle.PRERELEASE).put(CustomizationType.SOFTWARE, buildCASoftwareDefinition());
		aSoftwarePakageDefinitionMap.get(SwPkgStyle.PRERELEASE).put(CustomizationType.MS_CDF, buildMscdfSoftwareDefinition());

	}

	/**
	 * Starts with APP_SW and CDF, then appends E_LABEL when the e-label setup is OPTIONAL and BOOT
	 * when the boot setup is YES; with the constructor's all-NO setup the list is just APP_SW,
	 * CDF.
	 */
	private SoftwarePackageDefinition buildCSSoftwareDefinition()
	{
		final List<SoftwareComponentItem> vSwComponentItems = new ArrayList<SoftwareComponentItem>();
		vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.APP_SW));
		vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.CDF));
		if (aCSSetup.getElabelSetup() == ElabelSetup.OPTIONAL)
		{
			vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.E_LABEL));
		}
		if (aCSSetup.getBootSetup() == BootCSSetup.YES)
		{
			vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.BOOT));
		}

		return new SoftwarePackageDefinitionImplementationCS(vSwComponentItems);
	}

	/**
	 * Follows the same pattern for the CA setup, but an OPTIONAL MS CDF setup both appends MS_CDF
	 * and sets aCAIncludeMscdf, which ties the component list to includeMSCDF.
	 */
	private SoftwarePackageDefinition buildCASoftwareDefinition()
	{
		final List<SoftwareComponentItem> vSwComponentItems = new ArrayList<SoftwareComponentItem>();
		vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.APP_SW));
		vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.CDF));
		if (aCASetup.getELabelSetup() == ElabelSetup.OPTIONAL)
		{
			vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.E_LABEL));
		}
		if (aCASetup.getMscdfSetup() == MscdfCASetup.OPTIONAL)
		{
			aCAIncludeMscdf = true;
			vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.MS_CDF));
		}
		return new SoftwarePackageDefinitionImplementationCA(vSwComponentItems);
	}

	/**
	 * Holds one MS_CDF component and one mandatory, fixed file with ID version metadata, keyed by
	 * the Android MS_CDF key rather than a DummyFileKey; the anonymous definition returns the same
	 * two lists on every call.
	 */
	private SoftwarePackageDefinition buildMscdfSoftwareDefinition()
	{
		final List<SoftwareComponentItem> vSwComponents = new ArrayList<SoftwareComponentItem>();
		final List<FileItem> vFiles = new ArrayList<FileItem>();
		vSwComponents.add(new SoftwareComponentItem(SoftwareComponentType.MS_CDF));
		vFiles.add(new FileItem(Android.AndroidFileKey.MS_CDF, Requiredness.MANDATORY, Fixedness.FIXED, FileMetaData.ID_VERSION));

		return new SoftwarePackageDefinition()
		{

			@Override
			public List<SoftwareComponentItem> getSoftwareComponents()
			{
				return vSwComponents;
			}

			@Override
			public List<FileItem> getFiles()
			{
				return vFiles;
			}

			@Override
			public boolean includeMSCDF()
			{
				return false;
			}

		};
	}

	/**
	 * Returns null if createSecurityStates has not yet run.
	 */
	@Override
	public SWSecurityState getDefaultCSSWSecurityState()
	{
		return aCommercialSW;
	}

	/**
	 * Builds three hardware states, each tied to a set of two software states: its own SOFTWARE
	 * state of the matching type, plus one commercial MS_CDF state shared by all three.
	 * Development hardware is described by Color=Brown, while precommercial and commercial both
	 * use Color=Red. As a side effect, the commercial software state is stored in aCommercialSW.
	 */
	@Override
	protected List<SecurityState> createSecurityStates()
	{
		SWSecurityState vMscdf = new SWSecurityState(new KeyString("MSCDF"), SecurityStateType.COMMERCIAL, CustomizationType.MS_CDF);

		SWSecurityState vDevSW = new SWSecurityState(new KeyString("DummyClone_Dev"), SecurityStateType.DEVELOPMENT, CustomizationType.SOFTWARE);
		HashSet<SWSecurityState> vDevSWSet = new HashSet<SWSecurityState>(Arrays.asList(new SWSecurityState[] { vDevSW, vMscdf }));

		SWSecurityState vPreCommercialSW = new SWSecurityState(new KeyString("DummyClone_Pcm"), SecurityStateType.PRECOMMERCIAL, CustomizationType.SOFTWARE);
		HashSet<SWSecurityState> vPreCommercialSWSet = new HashSet<SWSecurityState>(Arrays.asList(new SWSecurityState[] { vPreCommercialSW, vMscdf }));

		aCommercialSW = new SWSecurityState(new KeyString("DummyClone_Com"), SecurityStateType.COMMERCIAL, CustomizationType.SOFTWARE);
		HashSet<SWSecurityState> vCommercialSWSet = new HashSet<SWSecurityState>(Arrays.asList(new SWSecurityState[] { aCommercialSW, vMscdf }));

		SecurityState vDevHW = new SecurityState(new KeyString("DummyClone_Dev"), new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair[] { new KeyValuePair("Color", "Brown") })), vDevSWSet, SecurityStateType.DEVELOPMENT);
		SecurityState vPreCommercialHW = new SecurityState(new KeyString("DummyClone_Pcm"), new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair[] { new KeyValuePair("Color", "Red") })), vPreCommercialSWSet, SecurityStateType.PRECOMMERCIAL);
		SecurityState vCommercialHW = new SecurityState(new KeyString("DummyClone_Com"), new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair[] { new KeyValuePair("Color", "Red") })), vCommercialSWSet, SecurityStateType.COMMERCIAL);

		// Order is development, commercial, precommercial; Arrays.asList gives a fixed-size list,
		// so add or remove on it throws.
		List<SecurityState> vHWList = Arrays.asList(new SecurityState[] { vDevHW, vCommercialHW, vPreCommercialHW });

		return vHWList;
	}

	/**
	 * Builds a fresh HWCustomizations on each call, with a DEFAULT and a SPECIAL entry that differ
	 * only in their DRMKEY value.
	 */
	@Override
	public HWCustomizations getHWCustomizations()
	{
		List<HWCustomization> vHwCustList = new ArrayList<HWCustomization>();

		vHwCustList.add(new HWCustomization(new KeyString("DEFAULT"), "Default", new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair[] { new KeyValuePair("DRMKEY", "SEMC") }))));
		vHwCustList.add(new HWCustomization(new KeyString("SPECIAL"), "Special", new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair[] { new KeyValuePair("DRMKEY", "SEMC_Viaccess") }))));

		HWCustomizations vHwCustomizations = new HWCustomizations(vHwCustList);

		return vHwCustomizations;
	}

	/**
	 * Ignores both arguments and always reports version 1.
	 */
	@Override
	public VersionInfo createFromSoftwareComponents(Set<? extends ISoftwareComponent> pSoftwareComponents, final CustomizationType pCustomizationType)
	{
		return new DummyVersionInfo("1");
	}

	/**
	 * Also always version 1, so a version from components and one from identifiers compare equal.
	 */
	@Override
	public VersionInfo createFromIdentifiers(final DeviceIdentifiers pDeviceIdentifiers)
	{
		return new DummyVersionInfo("1");
	}

	@Override
	public Set<SoftwareVariant> getSoftwareVariants(CustomizationType pCustomizationType)
	{
		// Switching on a null enum throws NullPointerException before any case is tried.
		switch (pCustomizationType)
		{
		case MS_CDF:
			return EnumSet.of(SoftwareVariant.DEFAULT);
		case SOFTWARE:
			return EnumSet.of(SoftwareVariant.USER, SoftwareVariant.USER_DEBUG, SoftwareVariant.ENGINEERING);
		}
		// Any other customization type gets every variant.
		return EnumSet.allOf(SoftwareVariant.class);
	}

	/**
	 * A style missing from the map makes the first get return null and the chained call throw
	 * NullPointerException; a known style without the requested type returns null.
	 */
	@Override
	public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle, CustomizationType pCustomizationType)
	{
		return aSoftwarePakageDefinitionMap.get(pSwPkgStyle).get(pCustomizationType);
	}

	/**
	 * Keeps the component list it is given and builds its file list anew on each call.
	 */
	private final class SoftwarePackageDefinitionImplementationCS implements SoftwarePackageDefinition
	{

		private final List<SoftwareComponentItem> aSwComponentItems;

		private SoftwarePackageDefinitionImplementationCS(List<SoftwareComponentItem> pSwComponentItems)
		{
			aSwComponentItems = pSwComponentItems;
		}

		@Override
		public List<SoftwareComponentItem> getSoftwareComponents()
		{
			return aSwComponentItems;
		}

		/**
		 * FSP is mandatory and LOADER optional here, both mutable with ID version metadata; the
		 * new list also replaces the outer aFileItems.
		 */
		@Override
		public List<FileItem> getFiles()
		{
			aFileItems = new ArrayList<FileItem>();
			aFileItems.add(new FileItem(DummyFileKey.FSP, Requiredness.MANDATORY, Fixedness.MUTABLE, FileMetaData.ID_VERSION));
			aFileItems.add(new FileItem(DummyFileKey.LOADER, Requiredness.OPTIONAL, Fixedness.MUTABLE, FileMetaData.ID_VERSION));

			return aFileItems;
		}

		@Override
		public boolean includeMSCDF()
		{
			// Always true, whatever the CS setup says.
			return true;
		}

	}

	/**
	 * Unlike the CS definition, its includeMSCDF follows the outer flag set during building.
	 */
	private final class SoftwarePackageDefinitionImplementationCA implements SoftwarePackageDefinition
	{

		private final List<SoftwareComponentItem> aSwComponentItems;

		private SoftwarePackageDefinitionImplementationCA(List<SoftwareComponentItem> pSwComponentItems)
		{
			aSwComponentItems = pSwComponentItems;
		}

		@Override
		public List<SoftwareComponentItem> getSoftwareComponents()
		{
			return aSwComponentItems;
		}

		@Override
		public List<FileItem> getFiles()
		{
			// Both LOADER and FSP are mandatory here, in that order, and the list is stored in the
			// shared outer aFileItems as well.
			aFileItems = new ArrayList<FileItem>();
			aFileItems.add(new FileItem(DummyFileKey.LOADER, Requiredness.MANDATORY, Fixedness.MUTABLE, FileMetaData.ID_VERSION));
			aFileItems.add(new FileItem(DummyFileKey.FSP, Requiredness.MANDATORY, Fixedness.MUTABLE, FileMetaData.ID_VERSION));

			return aFileItems;
		}

		@Override
		public boolean includeMSCDF()
		{
			// Read from the outer instance at call time.
			return aCAIncludeMscdf;
		}

	}

	private static final class DummyVersionInfo implements VersionInfo
	{
		private String aVersion;

		private DummyVersionInfo(String pVersion)
		{
			aVersion = pVersion;
		}

		/**
		 * Uses lexicographic String comparison, so version "10" sorts before "9" because '1' comes
		 * before '9'. Any other VersionInfo type, or null, fails the instanceof check and throws
		 * UpdatePlatformException.
		 */
		@Override
		public int compareTo(VersionInfo pVersionInfo)
		{
			if (pVersionInfo instanceof DummyVersionInfo)
			{
				DummyVersionInfo vDummyRevisionInfo = (DummyVersionInfo) pVersionInfo;
				return this.aVersion.compareTo(vDummyRevisionInfo.aVersion);
			}
			else
			{
				throw new UpdatePlatformException("Can't compare dummy revision with:" + pVersionInfo);
			}
		}

		/**
		 * Hashes the same single field that equals compares, so equal versions hash equally; a
		 * null version gives 31 * 1 + 0 = 31.
		 */
		@Override
		public int hashCode()
		{
			final int vPrime = 31;
			int vResult = 1;
			vResult = vPrime * vResult + ((this.aVersion == null) ? 0 : this.aVersion.hashCode());
			return vResult;
		}

		@Override
		public boolean equals(Object pObj)
		{
			if (this == pObj)
			{
				return true;
			}
			if (pObj == null)
			{
				return false;
			}
			if (getClass() != pObj.getClass())
			{
				return false;
			}
			DummyVersionInfo vOther = (DummyVersionInfo) pObj;
			// Two null versions count as equal.
			if (this.aVersion == null)
			{
				if (vOther.aVersion != null)
				{
					return false;
				}
			}
			else if (!this.aVersion.equals(vOther.aVersion))
			{
				return false;
			}
			return true;
		}

		@Override
		public String getSingleFieldSoftwareVersion()
		{
			return this.aVersion;
		}
	}

	/**
	 * valueOf needs the exact, case-sensitive constant name, e.g. "FSP". Any other string, such as
	 * "fsp", throws IllegalArgumentException, and null throws NullPointerException.
	 */
	@Override
	public FileKey createFileKey(String pValue)
	{
		return DummyFileKey.valueOf(pValue);
	}

	/**
	 * Ignores the package style and always returns three definitions, for content refresh, update
	 * and customize, built from the same software key list and platform key list.
	 */
	@Override
	public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle)
	{
		List<FileKeyDefinition> vSoftwareKeys = new ArrayList<FileKeyDefinition>();
		List<FileKey> vPlatformKeys = new ArrayList<FileKey>();

		// Every one of the eight keys is registered as OPTIONAL.
		vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.IDVER_OPT_MUT, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.NONE_OPT_MUT, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.IDVER_MAN_MUT, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.NONE_MAN_MUTABLE, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.IDVER_OPT_FIX, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.NONE_OPT_FIX, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.IDVER_MAN_FIXED, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.NONE_MAN_FIXED, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
		// LOADER is the only platform key.
		vPlatformKeys.add(DummyFileKey.LOADER);

		ServiceDefinition vSUCR = new ServiceDefinition(LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH, vSoftwareKeys, vPlatformKeys, MsCdfPerSalesItem.NO);
		ServiceDefinition vSU = new ServiceDefinition(LogicType.SOFTWARE_UPDATE, vSoftwareKeys, vPlatformKeys, MsCdfPerSalesItem.NO);
		ServiceDefinition vCustomize = new ServiceDefinition(LogicType.CUSTOMIZE, vSoftwareKeys, vPlatformKeys, MsCdfPerSalesItem.NO);

		return Arrays.asList(vSUCR, vSU, vCustomize);
	}

	/**
	 * Ignores the security state type: always returns one ACTIVATION definition with no software
	 * keys and the Android LOADER as its sole platform key.
	 */
	@Override
	public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType)
	{
		List<FileKeyDefinition> vSoftwareKeys = new ArrayList<FileKeyDefinition>();
		List<FileKey> vPlatformKeys = new ArrayList<FileKey>(Arrays.asList(Android.AndroidFileKey.LOADER));

		ServiceDefinition vActivation = new ServiceDefinition(LogicType.ACTIVATION, vSoftwareKeys, vPlatformKeys, MsCdfPerSalesItem.NO);
		return Arrays.asList(vActivation);
	}

	/**
	 * Returns the list built in the constructor itself.
	 */
	@Override
	public List<HwSetup> getHwSetups()
	{
		return aHwSetupList;
	}

}
