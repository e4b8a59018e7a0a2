/*
 * Defines the Fusion 3 platform, a subclass of Android keyed FUSION3 with case-sensitive handling.
 * Its CS and CA setups both turn on the reset cust selector and use the SUCE content service, and
 * the CA setup keeps the Mscdf separate. The two setups are combined into one static configuration
 * object, and the service-definition and package-definition lookups delegate to it. Security
 * states and hardware setups come from inherited defaults.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.List;

public class Fusion3 extends Android
{

  public static final KeyString KEY = new KeyString("FUSION3");

  private static CSSetup aCSSetup =
      new CSSetup(PlatformMscdfCSSetup.YES, ElabelSetup.OPTIONAL, BootCSSetup.NO,
                  ResetCustSelectorSetup.YES, ContentServiceSetup.SUCE, false);

  private static CASetup aCASetup = new CASetup(MscdfCASetup.SEPARATE, BootCASetup.NO,
                                                ElabelSetup.OPTIONAL, ResetCustSelectorSetup.YES, ContentServiceSetup.SUCE);

  /**
   * Declared after both setups because static fields initialize in textual order; moved above
   * them, it would be built with null setups.
   */
  private static AndroidMMC aConfigurationMergedeMMC =
      new ConfigurationMergedeMMC(aCSSetup, aCASetup);

  Fusion3()
  {
    super(KEY, "Fusion 3", CaseSensitivity.CASE_SENSITIVE);
  }

  @Override
  public List<ServiceDefinition> getProductServiceDefinitions(final SecurityStateType pSecurityStateType)
  {
    return aConfigurationMergedeMMC.getProductServiceDefinitions(pSecurityStateType);
  }

  @Override
  public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle)
  {
    return aConfigurationMergedeMMC.getSoftwareServiceDefinitions(pSwPkgStyle);
  }

  @Override
  public List<SecurityState> createSecurityStates()
  {
    return createDefaultSecurityStates();
  }

  @Override
  public List<HwSetup> getHwSetups()
  {
    return getaHwSetupList();
  }

  @Override
  public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle, CustomizationType pCustomizationType)
  {
    return aConfigurationMergedeMMC.getSoftwarePackageDefinition(pSwPkgStyle, pCustomizationType);
  }
}
