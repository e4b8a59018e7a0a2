/*
 * Supplies an update platform whose data is all hard-coded: two hardware setups, CS and CA setups
 * with every option switched off, eight file items, four software and three hardware security
 * states, two hardware customizations and fixed service definitions. The constructor fills a
 * two-level map from SwPkgStyle and CustomizationType to SoftwarePackageDefinition, and
 * getSoftwarePackageDefinition only reads that map. The package definitions are objects nested in
 * this instance that read aFileItems and aCAIncludeMscdf when they are called, not when they are
 * built. aCommercialSW is set only by createSecurityStates, so getDefaultCSSWSecurityState depends
 * on that method having run first. Version objects always carry the version "1", whatever input
 * they get.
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

public class Dummy extends UpdatePlatform
{
    /**
     * Handed to the superclass constructor together with the name "Dummy" and
     * CaseSensitivity.CASE_SENSITIVE.
     */
    public static final KeyString KEY = new KeyString("DUMMY");
    /**
     * Filled with exactly two entries in the constructor and returned as-is by getHwSetups, so
     * callers share this list.
     */
    private List<HwSetup> aHwSetupList = new ArrayList<HwSetup>();
    private CSSetup aCSSetup;
    private CASetup aCASetup;
    /**
     * Stays false unless buildCASoftwareDefinition sees MscdfCASetup.OPTIONAL. With the CASetup
     * built in the constructor (MscdfCASetup.NO) it remains false, and
     * SoftwarePackageDefinitionImplementation.includeMSCDF reports it.
     */
    private boolean aCAIncludeMscdf;
    /**
     * The same list object is returned by getFiles of both the COMMERCIAL SOFTWARE and the
     * PRERELEASE SOFTWARE definitions, so a change to it shows in both.
     */
    private List<FileItem> aFileItems;
    /**
     * Indexed first by package style, then by customization type. After construction, COMMERCIAL
     * holds only SOFTWARE and PRERELEASE holds SOFTWARE and MS_CDF; any other style keeps whatever
     * the builder produced.
     */
    private Map<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>> aSoftwarePakageDefinitionMap;
    /**
     * Assigned in createSecurityStates and null before that method runs.
     */
    private SWSecurityState aCommercialSW;

    /**
     * aCSSetup and aCASetup must be assigned before the builder and the build methods run, because
     * both read them. aFileItems is only read later, when a definition's getFiles is called.
     */
    protected Dummy()
    {
        super(KEY, "Dummy", CaseSensitivity.CASE_SENSITIVE);
        // HwSetup
        Set<Set<KeyValuePair>> vKeyValuePairsHW1 = new HashSet<Set<KeyValuePair>>();
        // Each hardware setup gets a set that holds one key-value set, so HW1 is described by
        // HwId=1 and HW2 by HwId=2.
        HashSet<KeyValuePair> vKeyValuesHW1 = new HashSet<KeyValuePair>();
        vKeyValuesHW1.add(new KeyValuePair("HwId", "1"));
        vKeyValuePairsHW1.add(vKeyValuesHW1);
        Set<Set<KeyValuePair>> vKeyValuePairsHW2 = new HashSet<Set<KeyValuePair>>();
        HashSet<KeyValuePair> vKeyValuesHW2 = new HashSet<KeyValuePair>();
        vKeyValuesHW2.add(new KeyValuePair("HwId", "2"));
        vKeyValuePairsHW2.add(vKeyValuesHW2);
        aHwSetupList.add(new HwSetup(new KeyString("HW1"), "HW1", vKeyValuePairsHW1));
        aHwSetupList.add(new HwSetup(new KeyString("HW2"), "HW2", vKeyValuePairsHW2));
        // CSSetup
        aCSSetup = new CSSetup(PlatformMscdfCSSetup.NO, ElabelSetup.NO, BootCSSetup.NO, null, null, false);
        // CASetup
        aCASetup = new CASetup(MscdfCASetup.NO,
                               BootCASetup.NO,
                               ElabelSetup.NO,
                               null, null);
        // The builder receives both setups, and the map it returns is then partly overwritten
        // below.
        SoftwarePackageDefinitionBuilder vSoftwarePackageDefinitionBuilder =
                new SoftwarePackageDefinitionBuilder(aCSSetup, aCASetup);
        // The returned map must accept put, since the COMMERCIAL and PRERELEASE entries are
        // replaced with fresh maps further down.
        aSoftwarePakageDefinitionMap = vSoftwarePackageDefinitionBuilder.build();
        // FileItems
        aFileItems = new ArrayList<FileItem>();
        // The eight items cover every combination of Requiredness (OPTIONAL, MANDATORY), Fixedness
        // (MUTABLE, FIXED) and FileMetaData (ID_VERSION, NONE). Each DummyFileKey name spells out
        // its combination.
        aFileItems.add(new FileItem(DummyFileKey.IDVER_OPT_MUT, Requiredness.OPTIONAL, Fixedness.MUTABLE,
                FileMetaData.ID_VERSION));
        aFileItems.add(new FileItem(DummyFileKey.NONE_OPT_MUT, Requiredness.OPTIONAL, Fixedness.MUTABLE,
                FileMetaData.NONE));
        aFileItems.add(new FileItem(DummyFileKey.IDVER_MAN_MUT, Requiredness.MANDATORY, Fixedness.MUTABLE,
                FileMetaData.ID_VERSION));
        aFileItems.add(new FileItem(DummyFileKey.NONE_MAN_MUTABLE, Requiredness.MANDATORY, Fixedness.MUTABLE,
                FileMetaData.NONE));
        aFileItems.add(new FileItem(DummyFileKey.IDVER_OPT_FIX, Requiredness.OPTIONAL, Fixedness.FIXED,
                FileMetaData.ID_VERSION));
        aFileItems.add(new FileItem(DummyFileKey.NONE_OPT_FIX, Requiredness.OPTIONAL, Fixedness.FIXED,
                FileMetaData.NONE));
        aFileItems.add(new FileItem(DummyFileKey.IDVER_MAN_FIXED, Requiredness.MANDATORY, Fixedness.FIXED,
                FileMetaData.ID_VERSION));
        aFileItems.add(new FileItem(DummyFileKey.NONE_MAN_FIXED, Requiredness.MANDATORY, Fixedness.FIXED,
                FileMetaData.NONE));

        // put replaces any inner map the builder created for these two styles, so builder entries
        // for COMMERCIAL and PRERELEASE are discarded.
        aSoftwarePakageDefinitionMap.put(SwPkgStyle.COMMERCIAL, new HashMap<CustomizationType, SoftwarePackageDefinition>());
        aSoftwarePakageDefinitionMap.put(SwPkgStyle.PRERELEASE, new HashMap<CustomizationType, SoftwarePackageDefinition>());

        // Only these three pairs are stored. For example, COMMERCIAL with MS_CDF finds no entry,
        // and getSoftwarePackageDefinition returns null for it.
        aSoftwarePakageDefinitionMap.get(SwPkgStyle.COMMERCIAL).put(CustomizationType.SOFTWARE, buildCSSoftwareDefinition());
        aSoftwarePakageDefinitionMap.get(SwPkgStyle.PRERELEASE).put(CustomizationType.SOFTWARE, buildCASoftwareDefinition());
        aSoftwarePakageDefinitionMap.get(SwPkgStyle.PRERELEASE).put(CustomizationType.MS_CDF, buildMscdfSoftwareDefinition());
    }

    /**
     * Starts from APP_SW and CDF, then adds E_LABEL only when the CS e-label setup is OPTIONAL and
     * BOOT only when the CS boot setup is YES. With the all-NO CSSetup from the constructor, the
     * list holds just the two base items. The returned definition reads aFileItems when getFiles
     * is called, and its includeMSCDF is always true.
     */
    private SoftwarePackageDefinition buildCSSoftwareDefinition()
    {
        final List<SoftwareComponentItem> vSwComponentItems = new ArrayList<SoftwareComponentItem>();
        vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.APP_SW));
        vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.CDF));
        if(aCSSetup.getElabelSetup() == ElabelSetup.OPTIONAL)
        {
            vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.E_LABEL));
        }
        if(aCSSetup.getBootSetup() == BootCSSetup.YES)
        {
            vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.BOOT));
        }
        return new SoftwarePackageDefinition()
        {
            @Override
            public List<SoftwareComponentItem> getSoftwareComponents()
            {
                return vSwComponentItems;
            }

            @Override
            public List<FileItem> getFiles()
            {
                return aFileItems;
            }

            @Override
            public boolean includeMSCDF()
            {
                return true;
            }
        };
    };

    /**
     * Uses the same base pair as the CS build, adding E_LABEL when the CA e-label setup is
     * OPTIONAL and MS_CDF when the CA MS_CDF setup is OPTIONAL. With ElabelSetup.NO and
     * MscdfCASetup.NO, only APP_SW and CDF remain.
     */
    private SoftwarePackageDefinition buildCASoftwareDefinition()
    {
        List<SoftwareComponentItem> vSwComponentItems = new ArrayList<SoftwareComponentItem>();
        vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.APP_SW));
        vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.CDF));
        if(aCASetup.getELabelSetup() == ElabelSetup.OPTIONAL)
        {
            vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.E_LABEL));
        }
        // The flag is how the returned definition's includeMSCDF learns that MS_CDF was added,
        // because that method reads the field rather than scanning the component list.
        if(aCASetup.getMscdfSetup() == MscdfCASetup.OPTIONAL)
        {
            aCAIncludeMscdf = true;
            vSwComponentItems.add(new SoftwareComponentItem(SoftwareComponentType.MS_CDF));
        }
        return new SoftwarePackageDefinitionImplementation(vSwComponentItems);
    }

    /**
     * Describes an MS_CDF-only package: one MS_CDF component, one mandatory fixed file with
     * ID_VERSION metadata and includeMSCDF false. The file is keyed by
     * Android.AndroidFileKey.MS_CDF rather than DummyFileKey.MS_CDF.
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
     * Returns null until createSecurityStates has assigned aCommercialSW; after that it is the
     * Dummy_Com software state.
     */
    @Override
    public SWSecurityState getDefaultCSSWSecurityState()
    {
        return aCommercialSW;
    }

    /**
     * Each hardware state pairs hardware key-value pairs with a set of software states. Every one
     * of those sets also contains the one shared MSCDF commercial state, so that state is
     * reachable from all three. Hardware and software states reuse the same key names: Dummy_Dev,
     * Dummy_Pcm and Dummy_Com.
     */
    @Override
    protected List<SecurityState> createSecurityStates()
    {
        SWSecurityState vMscdf =
                new SWSecurityState(new KeyString("MSCDF"), SecurityStateType.COMMERCIAL, CustomizationType.MS_CDF);
        SWSecurityState vDevSW =
                new SWSecurityState(new KeyString("Dummy_Dev"), SecurityStateType.DEVELOPMENT, CustomizationType.SOFTWARE);
        HashSet<SWSecurityState> vDevSWSet = new HashSet<SWSecurityState>(Arrays.asList(vDevSW, vMscdf));

        SWSecurityState vPreCommercialSW =
                new SWSecurityState(new KeyString("Dummy_Pcm"), SecurityStateType.PRECOMMERCIAL, CustomizationType.SOFTWARE);
        HashSet<SWSecurityState> vPreCommercialSWSet = new HashSet<SWSecurityState>(Arrays.asList(vPreCommercialSW, vMscdf));

        // Assigning the field here, rather than a local, is what makes getDefaultCSSWSecurityState
        // return this state.
        aCommercialSW =
                new SWSecurityState(new KeyString("Dummy_Com"), SecurityStateType.COMMERCIAL, CustomizationType.SOFTWARE);
        HashSet<SWSecurityState> vCommercialSWSet = new HashSet<SWSecurityState>(Arrays.asList(aCommercialSW, vMscdf));

        // The development hardware is described by Color=Brown alone. Pre-commercial and
        // commercial both use Color=Red and differ only in SW_AID (0015 versus 0020).
        SecurityState vDevHW =
                new SecurityState(new KeyString("Dummy_Dev"), new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair("Color",
                        "Brown"))), vDevSWSet, SecurityStateType.DEVELOPMENT);

        SecurityState vPreCommercialHW = new SecurityState(
                new KeyString("Dummy_Pcm"),
                new HashSet<KeyValuePair>(Arrays.asList(
                        new KeyValuePair("Color", "Red"),
                        new KeyValuePair("SW_AID", "0015"))),
                                                           vPreCommercialSWSet,
                                                           SecurityStateType.PRECOMMERCIAL);

        SecurityState vCommercialHW = new SecurityState(
                new KeyString("Dummy_Com"),
                new HashSet<KeyValuePair>(Arrays.asList(
                        new KeyValuePair("Color", "Red"),
                        new KeyValuePair("SW_AID", "0020"))),
                                                        vCommercialSWSet,
                                                        SecurityStateType.COMMERCIAL);

        // The list order is development, commercial, pre-commercial, which is not the order in
        // which the states were built.
        return Arrays.asList(vDevHW, vCommercialHW, vPreCommercialHW);
    }

    /**
     * Builds a new HWCustomizations on each call with two entries, DEFAULT and SPECIAL, which
     * differ only in their DRMKEY value.
     */
    @Override
    public HWCustomizations getHWCustomizations()
    {
        List<HWCustomization> vHwCustList = new ArrayList<HWCustomization>();
        vHwCustList.add(new HWCustomization(
                new KeyString("DEFAULT"),
                "Default",
                 new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair("DRMKEY", "SEMC")))));
        vHwCustList.add(new HWCustomization(
                new KeyString("SPECIAL"),
                "Special",
                 new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair("DRMKEY", "SEMC_Viaccess")))));

        HWCustomizations vHwCustomizations = new HWCustomizations(vHwCustList);

        return vHwCustomizations;
    }

    /**
     * Both factories ignore their arguments and return version "1", so any two versions produced
     * here are equal and compare as 0.
     */
    @Override
    public VersionInfo createFromSoftwareComponents(Set<? extends ISoftwareComponent> pSoftwareComponents,
            CustomizationType pCustomizationType)
    {
        return new DummyVersionInfo("1");
    }

    @Override
    public VersionInfo createFromIdentifiers(DeviceIdentifiers pDeviceIdentifiers)
    {
        return new DummyVersionInfo("1");
    }

    /**
     * MS_CDF allows only DEFAULT, SOFTWARE allows USER, USER_DEBUG and ENGINEERING, and any other
     * type gets every SoftwareVariant constant. A null type throws NullPointerException at the
     * switch.
     */
    @Override
    public Set<SoftwareVariant> getSoftwareVariants(CustomizationType pCustomizationType)
    {
        switch(pCustomizationType)
        {
        case MS_CDF:
            return EnumSet.of(SoftwareVariant.DEFAULT);
        case SOFTWARE:
            return EnumSet.of(SoftwareVariant.USER, SoftwareVariant.USER_DEBUG, SoftwareVariant.ENGINEERING);
        default:
            return EnumSet.allOf(SoftwareVariant.class);
        }
    }

    /**
     * Throws NullPointerException when the style has no inner map. Returns null when the style
     * exists but the customization type does not, e.g. PRERELEASE with a type other than SOFTWARE
     * or MS_CDF.
     */
    @Override
    public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle, CustomizationType pCustomizationType)
    {
        return aSoftwarePakageDefinitionMap.get(pSwPkgStyle).get(pCustomizationType);
    }

    /**
     * getValue returns the constant's name, so createFileKey(key.getValue()) yields the same
     * constant again.
     */
    public enum DummyFileKey implements FileKey
    {
        LOADER,
        APP_SW,
        FSP,
        MS_CDF,
        IDVER_OPT_MUT,
        NONE_OPT_MUT,
        IDVER_MAN_MUT,
        NONE_MAN_MUTABLE,
        IDVER_OPT_FIX,
        NONE_OPT_FIX,
        IDVER_MAN_FIXED,
        NONE_MAN_FIXED;

        @Override
        public String getValue()
        {
            return name();
        }

        /**
         * Only MS_CDF answers true; every other constant, LOADER included, reports false.
         */
        @Override
        public boolean isMsCdf()
        {
            return this == MS_CDF;
        }
    }

    /**
     * Relies on Enum.valueOf, so the match is exact and case-sensitive. An unknown string throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    @Override
    public FileKey createFileKey(String pValue)
    {
        return DummyFileKey.valueOf(pValue);
    }

    /**
     * Holds one version string, and equality, hash code and ordering are all defined by that
     * string.
     */
    private static final class DummyVersionInfo implements VersionInfo
    {
        private String aVersion;

        private DummyVersionInfo(String pVersion)
        {
            aVersion = pVersion;
        }

        /**
         * Orders by String.compareTo, which is lexicographic, so "10" sorts before "9". Any other
         * VersionInfo implementation, or null (for which instanceof is false), leads to
         * UpdatePlatformException.
         */
        @Override
        public int compareTo(VersionInfo pVersionInfo)
        {
            if (pVersionInfo instanceof DummyVersionInfo)
            {
                DummyVersionInfo vDummyRevisionInfo = (DummyVersionInfo) pVersionInfo;
                return aVersion.compareTo(vDummyRevisionInfo.aVersion);
            }
            throw new UpdatePlatformException("Can't compare dummy revision with:" + pVersionInfo);
        }

        /**
         * Computes 31 + aVersion.hashCode(), or 31 when aVersion is null. This matches equals, so
         * equal versions hash alike.
         */
        @Override
        public int hashCode()
        {
            final int vPrime = 31;
            int vResult = 1;
            vResult = vPrime * vResult + ((aVersion == null) ? 0 : aVersion.hashCode());
            return vResult;
        }

        /**
         * Two instances are equal when their versions are equal strings or both null; null and
         * objects of any other class are never equal.
         */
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
            if (aVersion == null)
            {
                if (vOther.aVersion != null)
                {
                    return false;
                }
            }
            else if (!aVersion.equals(vOther.aVersion))
            {
                return false;
            }
            return true;
        }

        @Override
        public String getSingleFieldSoftwareVersion()
        {
            return aVersion;
        }
    }

    /**
     * Because this is an inner class rather than a static one, getFiles and includeMSCDF read
     * aFileItems and aCAIncludeMscdf from the enclosing Dummy when called. The component list is
     * kept as passed, not copied.
     */
    private final class SoftwarePackageDefinitionImplementation implements SoftwarePackageDefinition
    {
        private final List<SoftwareComponentItem> aSwComponentItems;

        private SoftwarePackageDefinitionImplementation(List<SoftwareComponentItem> pSwComponentItems)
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
            return aFileItems;
        }

        @Override
        public boolean includeMSCDF()
        {
            return aCAIncludeMscdf;
        }
    }

    /**
     * The style argument is ignored, so every style gets the same three definitions, and all three
     * share one software-key list and one platform-key list. Every file-item key is listed as
     * OPTIONAL here, whatever Requiredness its FileItem carries.
     */
    @Override
    public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle)
    {
        List<FileKeyDefinition> vSoftwareKeys = new ArrayList<FileKeyDefinition>();
        List<FileKey> vPlatformKeys = new ArrayList<FileKey>();
        //To match the Software FileItems
        vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.IDVER_OPT_MUT, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.NONE_OPT_MUT, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.IDVER_MAN_MUT, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.NONE_MAN_MUTABLE,
                FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.IDVER_OPT_FIX, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.NONE_OPT_FIX, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.IDVER_MAN_FIXED, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(DummyFileKey.NONE_MAN_FIXED, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));

        //default settings- could be overloaded by sub classes if needed
        vPlatformKeys.add(DummyFileKey.LOADER);

        // The three definitions differ only in LogicType: SOFTWARE_UPDATE_CONTENT_REFRESH,
        // SOFTWARE_UPDATE and CUSTOMIZE.
        ServiceDefinition vSUCR = new ServiceDefinition(LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                 vSoftwareKeys,
                 vPlatformKeys,
                 MsCdfPerSalesItem.NO);

        ServiceDefinition vSU = new ServiceDefinition(LogicType.SOFTWARE_UPDATE,
                 vSoftwareKeys,
                 vPlatformKeys,
                 MsCdfPerSalesItem.NO);

        ServiceDefinition vCustomize = new ServiceDefinition(LogicType.CUSTOMIZE,
                 vSoftwareKeys,
                 vPlatformKeys,
                 MsCdfPerSalesItem.NO);
        return Arrays.asList(vSUCR, vSU, vCustomize);
    }

    /**
     * The security state type is ignored. The result is always a single ACTIVATION definition with
     * no software keys, whose only platform key is Android.AndroidFileKey.LOADER rather than
     * DummyFileKey.LOADER.
     */
    @Override
    public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType)
    {
        List<FileKeyDefinition> vSoftwareKeys = new ArrayList<FileKeyDefinition>();

        List<FileKey> vPlatformKeys = new ArrayList<FileKey>(Arrays.asList(Android.AndroidFileKey.LOADER));

        ServiceDefinition vActivation = new ServiceDefinition(LogicType.ACTIVATION,
                vSoftwareKeys,
                vPlatformKeys,
                MsCdfPerSalesItem.NO);

        return Arrays.asList(vActivation);
    }

    /**
     * Returns the internal list, so changes a caller makes to it affect this platform.
     */
    @Override
    public List<HwSetup> getHwSetups()
    {
        return aHwSetupList;
    }

}
