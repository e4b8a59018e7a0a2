/*
 * Describes the Shinano_R2 Android platform: its hardware setups, service definitions per security
 * state and per package style, its security states and its package definitions. Most answers start
 * from one configuration object built once from the two static setup objects. The product and
 * software service lists copy that object's list and then append entries for this platform.
 * createSecurityStates builds the software states first, then pairs each with a hardware key and
 * with the MS-CDF state of the same security level. Package definitions are passed straight
 * through to the configuration object.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition.FileKeyRequiredness;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.MsCdfPerSalesItem;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Shinano_R2 extends Android
{
  /**
   * Key for this platform; the constructor hands it to the superclass together with the display
   * name and the case setting.
   */
  public static final KeyString KEY = new KeyString("SHINANO_R2");

  /**
   * Static, so all instances share this setup; together with aCASetup it is the input for the
   * merged configuration object below.
   */
  private static CSSetup aCSSetup = new CSSetup(PlatformMscdfCSSetup.YES,
                                                ElabelSetup.OPTIONAL,
                                                BootCSSetup.NO,
                                                ResetCustSelectorSetup.NO,
                                                ContentServiceSetup.SUCE,
                                                false);

  /**
   * Second input to the merged configuration; its values come from the CA-side enum types,
   * MscdfCASetup and BootCASetup, rather than the CS-side ones.
   */
  private static CASetup aCASetup = new CASetup(MscdfCASetup.OPTIONAL,
                                                BootCASetup.NO,
                                                ElabelSetup.OPTIONAL,
                                                ResetCustSelectorSetup.NO,
                                                ContentServiceSetup.SUCE);

  /**
   * Built once when the class loads. Static initializers run in text order, so this line must stay
   * below both setups, or it would receive null for them.
   */
  private static AndroidMMC aConfigurationMergedeMMC =
    new ConfigurationMergedeMMC(aCSSetup, aCASetup);

  /**
   * Package-private, so only code in this package can create an instance.
   */
  Shinano_R2()
  {
    super(KEY, "Shinano_R2", CaseSensitivity.CASE_INSENSITIVE);
  }

  /**
   * Delegates to the inherited getaHwSetupList and returns its result unchanged.
   */
  @Override
  public List<HwSetup> getHwSetups()
  {
    return getaHwSetupList();
  }

  @Override
  public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType)
  {
    // Copies the merged configuration's list into a new ArrayList, so the four additions below do
    // not change the list that object returned.
    ArrayList<ServiceDefinition> vServiceDefinitions =
      new ArrayList<ServiceDefinition>(aConfigurationMergedeMMC.getProductServiceDefinitions(pSecurityStateType));

    // One empty list instance is passed as the file-key list of all four definitions below, so
    // adding to it would change each of them.
    List<FileKeyDefinition> vSoftwareFileKeyList = new ArrayList<FileKeyDefinition>();

    // Each of the four definitions needs the LOADER file plus the one file named after its action,
    // and none is per sales item; for example DIAG_ON uses LOADER and DIAG_ON.
    vServiceDefinitions.add(new ServiceDefinition(LogicType.DIAG_ON,
                                                  vSoftwareFileKeyList,
                                                  Arrays.asList(new FileKey[]
                                                  {
                                                    AndroidFileKey.LOADER,
                                                    AndroidFileKey.DIAG_ON
                                                  }),
                                                  MsCdfPerSalesItem.NO));

    vServiceDefinitions.add(new ServiceDefinition(LogicType.DIAG_OFF,
                                                  vSoftwareFileKeyList,
                                                  Arrays.asList(new FileKey[]
                                                  {
                                                    AndroidFileKey.LOADER,
                                                    AndroidFileKey.DIAG_OFF
                                                  }),
                                                  MsCdfPerSalesItem.NO));

    vServiceDefinitions.add(new ServiceDefinition(LogicType.HIDDEN_MENUS_ON,
                                                  vSoftwareFileKeyList,
                                                  Arrays.asList(new FileKey[]
                                                  {
                                                    AndroidFileKey.LOADER,
                                                    AndroidFileKey.HIDDEN_MENUS_ON
                                                  }),
                                                  MsCdfPerSalesItem.NO));

    vServiceDefinitions.add(new ServiceDefinition(LogicType.HIDDEN_MENUS_OFF,
                                                  vSoftwareFileKeyList,
                                                  Arrays.asList(new FileKey[]
                                                  {
                                                    AndroidFileKey.LOADER,
                                                    AndroidFileKey.HIDDEN_MENUS_OFF
                                                  }),
                                                  MsCdfPerSalesItem.NO));

    // The result holds the merged entries first, then DIAG_ON, DIAG_OFF, HIDDEN_MENUS_ON and
    // HIDDEN_MENUS_OFF in that order.
    return vServiceDefinitions;
  }

  @Override
  public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle)
  {
    // Copied for the same reason as in getProductServiceDefinitions: the REFURBISH addition must
    // not reach the configuration object's own list.
    ArrayList<ServiceDefinition> vServiceDefinitions =
      new ArrayList<ServiceDefinition>(aConfigurationMergedeMMC.getSoftwareServiceDefinitions(pSwPkgStyle));

    // Only PRERELEASE gets the extra REFURBISH entry; for COMMERCIAL the copied list comes back
    // unchanged. equals is called on the argument, so it must not be null.
    if (pSwPkgStyle.equals(SwPkgStyle.PRERELEASE))
    {
      // Of the four file keys only MS_CDF is mandatory; APP_SW, FSP and E_LABEL may be left out.
      List<FileKeyDefinition> vSoftwareFileKeyList = new ArrayList<FileKeyDefinition>();
      vSoftwareFileKeyList.add(new FileKeyDefinition(AndroidFileKey.APP_SW,
                                                     FileKeyRequiredness.OPTIONAL));
      vSoftwareFileKeyList.add(new FileKeyDefinition(AndroidFileKey.FSP,
                                                     FileKeyRequiredness.OPTIONAL));
      vSoftwareFileKeyList.add(new FileKeyDefinition(AndroidFileKey.MS_CDF,
                                                     FileKeyRequiredness.MANDATORY));
      vSoftwareFileKeyList.add(new FileKeyDefinition(AndroidFileKey.E_LABEL,
                                                     FileKeyRequiredness.OPTIONAL));
      // REFURBISH needs only the LOADER file as its second list.
      vServiceDefinitions.add(new ServiceDefinition(LogicType.REFURBISH,
                                                    vSoftwareFileKeyList,
                                                    Arrays.asList(new FileKey[]
                                                                  {
                                                                    AndroidFileKey.LOADER
                                                                  }),
                                                    MsCdfPerSalesItem.NO));
    }

    return vServiceDefinitions;
  }

  @Override
  public List<SecurityState> createSecurityStates()
  {
    // Three MS-CDF states are made, one per security level, and each is shared by every hardware
    // state of that level below.
    SWSecurityState vDevMscdf = new SWSecurityState(new KeyString("MS-CDF_Dev"),
                                                    SecurityStateType.DEVELOPMENT,
                                                    CustomizationType.MS_CDF);
    SWSecurityState vDevSW = new SWSecurityState(new KeyString("HWC_ShinanoR2_Dev_001"),
                                                 SecurityStateType.DEVELOPMENT,
                                                 CustomizationType.SOFTWARE);

    SWSecurityState vPcmMscdf = new SWSecurityState(new KeyString("MS-CDF_Pcm"),
                                                    SecurityStateType.PRECOMMERCIAL,
                                                    CustomizationType.MS_CDF);
    SWSecurityState vPreCommercialSW = new SWSecurityState(new KeyString("HWC_ShinanoR2_Pcm_001"),
                                                           SecurityStateType.PRECOMMERCIAL,
                                                           CustomizationType.SOFTWARE);

    SWSecurityState vPreCommercialSWTMOUS = new SWSecurityState(new KeyString("HWC_ShinanoR2_TMOUS_Pcm_001"),
                                                                SecurityStateType.PRECOMMERCIAL,
                                                                CustomizationType.SOFTWARE);

    SWSecurityState vPreCommercialSWVZW = new SWSecurityState(new KeyString("HWC_ShinanoR2_VZW_Pcm_001"),
                                                              SecurityStateType.PRECOMMERCIAL,
                                                              CustomizationType.SOFTWARE);

    SWSecurityState vComMscdf = new SWSecurityState(new KeyString("MS-CDF_Com"),
                                                    SecurityStateType.COMMERCIAL,
                                                    CustomizationType.MS_CDF);
    // The commercial software state is stored through the inherited setter instead of a local. It
    // is read back with getCommercialSW further down, so this call must come before that
    // buildSecurityState call.
    setCommercialSW(new SWSecurityState(new KeyString("HWC_ShinanoR2_Com_001"),
                                        SecurityStateType.COMMERCIAL,
                                        CustomizationType.SOFTWARE));
    SWSecurityState vCommercialSWTMOUS = new SWSecurityState(new KeyString("HWC_ShinanoR2_TMOUS_Com_001"),
                                                             SecurityStateType.COMMERCIAL,
                                                             CustomizationType.SOFTWARE);

    SWSecurityState vCommercialSWVZW = new SWSecurityState(new KeyString("HWC_ShinanoR2_VZW_Com_001"),
                                                           SecurityStateType.COMMERCIAL,
                                                           CustomizationType.SOFTWARE);

    // Seven hardware states are built: one development, three precommercial and three commercial.
    // Each hardware key string equals the key of the software state it is paired with.
    List<SecurityState> vHWList = new ArrayList<SecurityState>();

    vHWList.add(buildSecurityState("HWC_ShinanoR2_Dev_001",
                                   SecurityStateType.DEVELOPMENT,
                                   vDevSW,
                                   vDevMscdf));
    vHWList.add(buildSecurityState("HWC_ShinanoR2_Pcm_001",
                                   SecurityStateType.PRECOMMERCIAL,
                                   vPreCommercialSW,
                                   vPcmMscdf));
    vHWList.add(buildSecurityState("HWC_ShinanoR2_VZW_Pcm_001",
                                   SecurityStateType.PRECOMMERCIAL,
                                   vPreCommercialSWVZW,
                                   vPcmMscdf));
    vHWList.add(buildSecurityState("HWC_ShinanoR2_TMOUS_Pcm_001",
                                   SecurityStateType.PRECOMMERCIAL,
                                   vPreCommercialSWTMOUS,
                                   vPcmMscdf));
    // Uses the state stored by setCommercialSW above.
    vHWList.add(buildSecurityState("HWC_ShinanoR2_Com_001",
                                   SecurityStateType.COMMERCIAL,
                                   getCommercialSW(),
                                   vComMscdf));
    vHWList.add(buildSecurityState("HWC_ShinanoR2_VZW_Com_001",
                                   SecurityStateType.COMMERCIAL,
                                   vCommercialSWVZW,
                                   vComMscdf));
    vHWList.add(buildSecurityState("HWC_ShinanoR2_TMOUS_Com_001",
                                   SecurityStateType.COMMERCIAL,
                                   vCommercialSWTMOUS,
                                   vComMscdf));
    // Returned in order: development, then precommercial, then commercial; within each of the last
    // two levels the VZW variant comes before TMOUS.
    return vHWList;
  }


  /**
   * No change specific to this platform is made here; both arguments go straight to the merged
   * configuration.
   */
  @Override
  public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle, CustomizationType pCustomizationType)
  {
    return aConfigurationMergedeMMC.getSoftwarePackageDefinition(pSwPkgStyle, pCustomizationType);
  }
}
