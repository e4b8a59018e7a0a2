/*
 * Defines the ESHEEP Android platform. Product and software service definitions and package
 * definitions all come from one static ConfigurationWithOuteMMC, while security states and
 * hardware setups come from the Android base class defaults.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.List;

public class ESheep extends Android
{
    public static final KeyString KEY = new KeyString("ESHEEP");

    /**
     * Static, so one setup serves every instance: no platform MS CDF, e-label or boot on the CS
     * side, with SUCR content service.
     */
    private static CSSetup aCSSetup = new CSSetup(PlatformMscdfCSSetup.NO, ElabelSetup.NO,
            BootCSSetup.NO, ResetCustSelectorSetup.NO, ContentServiceSetup.SUCR, false);

    /**
     * On the CA side, MS CDF is kept separate and the boot-only option is used.
     */
    private static CASetup aCASetup = new CASetup(MscdfCASetup.SEPARATE, BootCASetup.BOOT_ONLY,
            ElabelSetup.NO, ResetCustSelectorSetup.NO, ContentServiceSetup.SUCR);

    /**
     * Static initializers run in source order, so this line sees both setups already assigned.
     */
    private static ConfigurationWithOuteMMC aPlatformConfigurationNoMMC = new ConfigurationWithOuteMMC(
            aCSSetup, aCASetup);

    ESheep()
    {
        super(KEY, "eSheep", CaseSensitivity.CASE_SENSITIVE);
    }

    @Override
    public List<ServiceDefinition> getProductServiceDefinitions(
            SecurityStateType pSecurityStateType)
    {
        // Delegates to the shared configuration, as the software and package lookups below also
        // do.
        return aPlatformConfigurationNoMMC.getProductServiceDefinitions(pSecurityStateType);
    }

    @Override
    public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle)
    {
        return aPlatformConfigurationNoMMC.getSoftwareServiceDefinitions(pSwPkgStyle);
    }

    @Override
    public List<SecurityState> createSecurityStates()
    {
        // Uses the base class default states rather than building its own.
        return createDefaultSecurityStates();
    }

    @Override
    public List<HwSetup> getHwSetups()
    {
        return getaHwSetupList();
    }

    @Override
    public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle,
            CustomizationType pCustomizationType)
    {
        return aPlatformConfigurationNoMMC.getSoftwarePackageDefinition(pSwPkgStyle,
                pCustomizationType);
    }

}
