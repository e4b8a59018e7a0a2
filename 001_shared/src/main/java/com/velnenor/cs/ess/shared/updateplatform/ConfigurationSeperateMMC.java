/*
 * Registers the service definitions for an Android configuration and then installs a software
 * package definition map. The commercial software services take optional application, file-system
 * and boot files. The constructor runs the CS, CA and embedded-test setups in that order, and only
 * then builds the package map from the same two setup objects. The CS setup builds one software
 * key list and one platform key list and passes those same list instances to every commercial
 * definition. An extended list that adds MS_CDF goes only to customize and refurbish.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.MsCdfPerSalesItem;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConfigurationSeperateMMC extends AndroidMMC
{
    public ConfigurationSeperateMMC(CSSetup pCSSetup,
                                    CASetup pCASetup, boolean pIncludeETSBOOT)
    {
        // Definitions are registered first; the builder below receives only the two setups, not
        // anything registered here.
        setupDefaultDefinitions(pCSSetup, pCASetup, pIncludeETSBOOT);

        SoftwarePackageDefinitionBuilder vSoftwarePackageDefinitionBuilder =
            new SoftwarePackageDefinitionBuilder(pCSSetup,
                                                 pCASetup);
        setSoftwarePakageDefinitionMap(vSoftwarePackageDefinitionBuilder.build());
    }

    private void setupDefaultDefinitions(CSSetup pCSSetup,
                                         CASetup pCASetup,
                                         boolean pIncludeETSBOOT)
    {
        setupServiceDefintionsForCS(pCSSetup);
        setupServiceDefinitionsForCA(pCASetup);
        setupEmbededTestSoftware(SecurityStateType.COMMERCIAL, pIncludeETSBOOT);
    }

    private void setupServiceDefintionsForCS(CSSetup pCSSetup)
    {
        List<FileKeyDefinition> vSoftwareKeyList = new ArrayList();
        List<FileKey> vPlatformKeyList = new ArrayList();

        vSoftwareKeyList.add(new FileKeyDefinition(Android.AndroidFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeyList.add(new FileKeyDefinition(Android.AndroidFileKey.FSP, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));

        // Boot keys are added only when the boot setup is YES; otherwise the list stays at APP_SW
        // and FSP. With ignoreBootConfig true the list is APP_SW, FSP, BOOT (three keys); with
        // false it is APP_SW, FSP, BOOT, BOOT_CONFIG (four keys).
        if (pCSSetup.getBootSetup() == BootCSSetup.YES)
        {
            if (pCSSetup.getIgnoreBootConfig())
            {
                vSoftwareKeyList.addAll(getBootOnlyKeys());
            }
            else
            {
                vSoftwareKeyList.addAll(getBootFileKeys());
            }
        }
        // LOADER is the only platform key for every CS definition built in this method.
        vPlatformKeyList.add(Android.AndroidFileKey.LOADER);

        // A separate list keeps MS_CDF away from the update definitions; with boot config it holds
        // five keys while the update definitions keep four.
        List<FileKeyDefinition> vFileKeyListWithMscdf = new ArrayList();
        vFileKeyListWithMscdf.addAll(vSoftwareKeyList);
        vFileKeyListWithMscdf.add(new FileKeyDefinition(Android.AndroidFileKey.MS_CDF, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));

        addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE,
                                                                                  vSoftwareKeyList,
                                                                                  vPlatformKeyList,
                                                                                  MsCdfPerSalesItem.NO));

        // Exactly one content definition is added: erase only for SUCE, and refresh for any other
        // value, including SUCR or null, since == on a null reference is simply false.
        if(pCSSetup.getContentServiceSetup() ==  ContentServiceSetup.SUCE)
        {
            addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE_CONTENT_ERASE,
                                                                    vSoftwareKeyList, vPlatformKeyList, MsCdfPerSalesItem.NO));
        }
        else
        {
            addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                                                                    vSoftwareKeyList, vPlatformKeyList, MsCdfPerSalesItem.NO));
        }

        // Customize and refurbish are the only definitions here flagged MsCdfPerSalesItem.YES,
        // matching their MS_CDF-bearing key list.
        addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.CUSTOMIZE,
                                                                                  vFileKeyListWithMscdf,
                                                                                  vPlatformKeyList,
                                                                                  MsCdfPerSalesItem.YES));
        addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.REFURBISH,
                                                                                  vFileKeyListWithMscdf,
                                                                                  vPlatformKeyList,
                                                                                  MsCdfPerSalesItem.YES));
    }

    /**
     * The software key list stays empty, so every embedded test file is a platform key:
     * ETS_APP_SW, ETS_FSP and LOADER, plus ETS_BOOT when requested, giving three or four entries.
     */
    private void setupEmbededTestSoftware(SecurityStateType pSecurityStateType, boolean pIncludeEtsBoot)
    {
        List<FileKeyDefinition> vSoftwareKeys = new ArrayList();
        List<FileKey> vPlatformKeys = new ArrayList();

        vPlatformKeys.add(Android.AndroidFileKey.ETS_APP_SW);
        vPlatformKeys.add(Android.AndroidFileKey.ETS_FSP);
        vPlatformKeys.add(Android.AndroidFileKey.LOADER);

        if(pIncludeEtsBoot)
        {
            vPlatformKeys.add(Android.AndroidFileKey.ETS_BOOT);
        }

        addProductServiceDefinition(pSecurityStateType,
                                   new ServiceDefinition(LogicType.EMBEDDED_TEST_SOFTWARE,
                                                         vSoftwareKeys,
                                                         vPlatformKeys,
                                                         MsCdfPerSalesItem.NO));
    }

    /**
     * Used when boot config is honoured; both keys are OPTIONAL.
     */
    private List<FileKeyDefinition> getBootFileKeys()
    {
        List<FileKeyDefinition> vFileKeys = new ArrayList();

        vFileKeys.add(new FileKeyDefinition(Android.AndroidFileKey.BOOT, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vFileKeys.add(new FileKeyDefinition(Android.AndroidFileKey.BOOT_CONFIG, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));

        return vFileKeys;
    }

    /**
     * Used when boot config is ignored: returns BOOT alone, without BOOT_CONFIG.
     */
    private Collection< ? extends FileKeyDefinition> getBootOnlyKeys()
    {

        List<FileKeyDefinition> vFileKeys = new ArrayList();
        vFileKeys.add(new FileKeyDefinition(Android.AndroidFileKey.BOOT, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        return vFileKeys;
    }
}
