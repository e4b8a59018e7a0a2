package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.software.ISoftwareComponent;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ess.shared.software.SoftwareVariant;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Platform definition for the S1 PNX4910 phones. Service and package definitions come from
 * {@link ConfigurationPnx}, files are named by {@link PnxFileKey} and versions are
 * {@link PnxVersionInfo}.
 */
public class Pnx4910 extends UpdatePlatform {

    public static final KeyString KEY = new KeyString("PNX4910");

    /**
     * Static, because UpdatePlatform's constructor already reads the service definitions, before
     * any instance field of this class is set.
     */
    private static ConfigurationPnx aConfigurationPnx = new ConfigurationPnx();

    private List<HwSetup> aHwSetupList;

    /**
     * Assigned by createSecurityStates, which runs inside the super constructor; it must have no
     * initializer, or that would reset it afterwards.
     */
    private SWSecurityState aCommercialSW;

    Pnx4910() {
        super(KEY, "PNX4910", CaseSensitivity.CASE_SENSITIVE);
        // A single "Default" hardware setup whose identifier set holds one empty key-value set.
        Set<Set<KeyValuePair>> vKeyValuePairs = new HashSet<Set<KeyValuePair>>();
        vKeyValuePairs.add(new HashSet<KeyValuePair>());
        aHwSetupList = new ArrayList<HwSetup>();
        aHwSetupList.add(new HwSetup(new KeyString("Default"), "Default", vKeyValuePairs));
    }

    /**
     * One development and one commercial hardware state, told apart by the S1 "Color" identifier,
     * each owning a SOFTWARE and an MS_CDF software state.
     */
    @Override
    protected List<SecurityState> createSecurityStates() {
        SWSecurityState vDevMscdf = new SWSecurityState(new KeyString("MS-CDF_Dev"), SecurityStateType.DEVELOPMENT,
                CustomizationType.MS_CDF);
        SWSecurityState vDevSW = new SWSecurityState(new KeyString("Pnx4910_Dev"), SecurityStateType.DEVELOPMENT,
                CustomizationType.SOFTWARE);
        HashSet<SWSecurityState> vDevSWSet = new HashSet<SWSecurityState>(Arrays.asList(vDevSW, vDevMscdf));

        SWSecurityState vComMscdf = new SWSecurityState(new KeyString("MS-CDF_Com"), SecurityStateType.COMMERCIAL,
                CustomizationType.MS_CDF);
        aCommercialSW = new SWSecurityState(new KeyString("Pnx4910_Com"), SecurityStateType.COMMERCIAL,
                CustomizationType.SOFTWARE);
        HashSet<SWSecurityState> vCommercialSWSet = new HashSet<SWSecurityState>(Arrays.asList(aCommercialSW, vComMscdf));

        SecurityState vDevHW = new SecurityState(new KeyString("Pnx4910_Dev"),
                new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair("Color", "Brown"))),
                vDevSWSet,
                SecurityStateType.DEVELOPMENT);
        SecurityState vCommercialHW = new SecurityState(new KeyString("Pnx4910_Com"),
                new HashSet<KeyValuePair>(Arrays.asList(new KeyValuePair("Color", "Red"))),
                vCommercialSWSet,
                SecurityStateType.COMMERCIAL);

        return Arrays.asList(vDevHW, vCommercialHW);
    }

    @Override
    public SWSecurityState getDefaultCSSWSecurityState() {
        return aCommercialSW;
    }

    @Override
    public List<HwSetup> getHwSetups() {
        return aHwSetupList;
    }

    @Override
    public HWCustomizations getHWCustomizations() {
        // A single DEFAULT customization with no identifiers.
        Set<KeyValuePair> vIdentifiers = Collections.<KeyValuePair>emptySet();
        List<HWCustomization> vHWCustomizationList =
                Arrays.asList(new HWCustomization(new KeyString("DEFAULT"), "Default", vIdentifiers));
        return new HWCustomizations(vHWCustomizationList);
    }

    @Override
    public VersionInfo createFromIdentifiers(DeviceIdentifiers pDeviceIdentifiers) {
        return new PnxVersionInfo(pDeviceIdentifiers.getValue("AppSWVer"), pDeviceIdentifiers.getValue("CDFVer"));
    }

    @Override
    public VersionInfo createFromSoftwareComponents(Set<? extends ISoftwareComponent> pComponents,
            CustomizationType pCustomizationType) {
        switch (pCustomizationType) {
        case MS_CDF:
            return new MSCDFVersionInfo(getComponentVersion(pComponents, SoftwareComponentType.MS_CDF));
        case SOFTWARE:
            return new PnxVersionInfo(getComponentVersion(pComponents, SoftwareComponentType.APP_SW),
                    getComponentVersion(pComponents, SoftwareComponentType.CDF));
        default:
            throw new UpdatePlatformException("Unhandled customization type:" + pCustomizationType);
        }
    }

    /**
     * Returns the version of the first matching component in iteration order, or "" if no
     * component matches.
     */
    private String getComponentVersion(Set<? extends ISoftwareComponent> pComponents,
            SoftwareComponentType pSoftwareComponentType) {
        for (ISoftwareComponent vSoftwareComponent : pComponents) {
            if (vSoftwareComponent.getType() == pSoftwareComponentType) {
                return vSoftwareComponent.getVersion();
            }
        }
        return "";
    }

    /**
     * PNX4910 software has no Android build variants, so every customization type has only the
     * default variant.
     */
    @Override
    public Set<SoftwareVariant> getSoftwareVariants(CustomizationType pCustomizationType) {
        return EnumSet.of(SoftwareVariant.DEFAULT);
    }

    @Override
    public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle,
            CustomizationType pCustomizationType) {
        return aConfigurationPnx.getSoftwarePackageDefinition(pSwPkgStyle, pCustomizationType);
    }

    @Override
    public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType) {
        return aConfigurationPnx.getProductServiceDefinitions(pSecurityStateType);
    }

    @Override
    public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle) {
        return aConfigurationPnx.getSoftwareServiceDefinitions(pSwPkgStyle);
    }

    /**
     * PNX4910 file keys; getValue() returns the constant name.
     */
    public enum PnxFileKey implements FileKey {
        LOADER,
        BOOT,
        CLEAN_FS,
        APP_SW,
        CDF,
        LANG,
        SIMLOCK,
        MS_CDF;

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
        // Throws IllegalArgumentException for any value that is not an exact constant name.
        return PnxFileKey.valueOf(pValue);
    }
}
