/*
 * Defines the FUJI Android platform. Product and software service definitions and package
 * definitions all come from one static ConfigurationSeperateMMC, while security states and
 * hardware setups come from the Android base class defaults.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.List;

public class Fuji extends Android
{
    public static final KeyString KEY = new KeyString("FUJI");

    /**
     * Static and shared by every instance: platform MS CDF is YES on the CS side, e-label and boot
     * stay off, and content service is SUCR.
     */
    private static CSSetup aCSSetup = new CSSetup(PlatformMscdfCSSetup.YES, ElabelSetup.NO,
            BootCSSetup.NO, ResetCustSelectorSetup.NO, ContentServiceSetup.SUCR, false);

    /**
     * On the CA side, MS CDF is kept separate and the BOTH boot option is used.
     */
    private static CASetup aCASetup = new CASetup(MscdfCASetup.SEPARATE, BootCASetup.BOTH,
            ElabelSetup.NO, ResetCustSelectorSetup.NO, ContentServiceSetup.SUCR);

    /**
     * Static fields initialize in source order, so both setups are already assigned when this line
     * runs; the trailing argument is false.
     */
    private static ConfigurationSeperateMMC aConfigurationSeperateMMC = new ConfigurationSeperateMMC(
            aCSSetup, aCASetup, false);

    Fuji()
    {
        super(KEY, "Fuji", CaseSensitivity.CASE_SENSITIVE);
    }

    @Override
    public List<ServiceDefinition> getProductServiceDefinitions(
            SecurityStateType pSecurityStateType)
    {
        // Delegates to the shared configuration, as the software and package lookups below also
        // do.
        return aConfigurationSeperateMMC.getProductServiceDefinitions(pSecurityStateType);
    }

    @Override
    public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle)
    {
        return aConfigurationSeperateMMC.getSoftwareServiceDefinitions(pSwPkgStyle);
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
        return aConfigurationSeperateMMC.getSoftwarePackageDefinition(pSwPkgStyle,
                pCustomizationType);
    }

}
