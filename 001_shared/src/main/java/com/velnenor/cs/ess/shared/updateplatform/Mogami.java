/*
 * Defines the Mogami platform, a subclass of Android keyed MOGAMI and case-sensitive. It is built
 * on one static ConfigurationWithOuteMMC made from a CS setup and a CA setup. Both setups use the
 * SUCR content service and turn off elabel and the reset cust selector. Service and package
 * definitions are delegated to that object, and security states and hardware setups come from
 * inherited defaults. It also refuses customize and software-update services that would move
 * certain models to either of two blocked application software versions.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifiers;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.MetaService;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;
import com.velnenor.cs.ess.shared.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mogami extends Android
{
  private static Logger aLogger = LoggerFactory.getLogger(Mogami.class);

  private static CSSetup aCSSetup = new CSSetup(PlatformMscdfCSSetup.NO,
                                                ElabelSetup.NO,
                                                BootCSSetup.NO,
                                                ResetCustSelectorSetup.NO,
                                                ContentServiceSetup.SUCR,
                                                false);

  private static CASetup aCASetup = new CASetup(MscdfCASetup.SEPARATE,
                                                BootCASetup.BOTH,
                                                ElabelSetup.NO,
                                                ResetCustSelectorSetup.NO,
                                                ContentServiceSetup.SUCR);

  /**
   * Must follow aCSSetup and aCASetup: static fields initialize in textual order, so moving it up
   * would pass null setups.
   */
  private static ConfigurationWithOuteMMC aPlatformConfigurationNoMMC =
      new ConfigurationWithOuteMMC(aCSSetup, aCASetup);

  public static final KeyString KEY = new KeyString("MOGAMI");

  private static final String BLOCKED_SW_181 = "3.0.A.2.181";
  private static final String BLOCKED_SW_184 = "3.0.A.2.184";

  Mogami(){
    super(KEY, "Mogami", CaseSensitivity.CASE_SENSITIVE);
  }

  @Override
  public boolean isServicePossible(MetaService pMetaService, DeviceIdentifiers pDeviceIdentifiers,
                                   VersionInfo pSource, VersionInfo pTarget)
  {
    // Only these three logic types are checked against the blocked versions; every other service
    // is allowed whatever the source or target.
    if (isType(pMetaService.getLogicType(), LogicType.CUSTOMIZE,
               LogicType.SOFTWARE_UPDATE,
               LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH))
    {
      return !isUpdateBlockedSW(pDeviceIdentifiers, pTarget);
    }
    return true;
  }

  /**
   * True when pChecked equals one of the listed types; with no types given it returns false.
   */
  private boolean isType(LogicType pChecked, LogicType... pLogicTypes)
  {
    for (LogicType vLogicType : pLogicTypes)
    {
      if (pChecked.equals(vLogicType))
      {
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings("checkstyle:booleanexpressioncomplexity")
  boolean isUpdateBlockedSW(DeviceIdentifiers pDeviceIdentifiers, VersionInfo pTarget)
  {
    // A model value such as 'ABC-LT15x' lowercases to 'abc-lt15x' and matches by substring; models
    // containing neither 'lt15' nor 'mt15' are never blocked.
    final String vModel = StringUtil.safeToLowerCase(pDeviceIdentifiers.getValue("Model"));
    if (vModel.contains("lt15") || vModel.contains("mt15"))
    {
      // Once the model matches, the target must be an AndroidVersionInfo; any other type throws
      // ClassCastException.
      AndroidVersionInfo vAndroidVersionInfo = (AndroidVersionInfo)pTarget;
      // Uppercasing lets a target written '3.0.a.2.181' still match the blocked constant, whose
      // letter is uppercase; matching is by substring, so '3.0.A.2.1810' is blocked too.
      String vTargetAPPSWVersion = StringUtil.safeToUpperCase(vAndroidVersionInfo.getAppSwVersion());
      if (vTargetAPPSWVersion.contains(BLOCKED_SW_181) || vTargetAPPSWVersion.contains(BLOCKED_SW_184))
      {
        aLogger.info("Downgrade to 3.0.A.2.181 and 3.0.A.2.184 not permitted. Please refer to SI 18734-92282 for details.");
        return true;
      }
    }
    return false;
  }

  @Override
  public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType)
  {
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
    return aPlatformConfigurationNoMMC.getSoftwarePackageDefinition(pSwPkgStyle, pCustomizationType);
  }
}
