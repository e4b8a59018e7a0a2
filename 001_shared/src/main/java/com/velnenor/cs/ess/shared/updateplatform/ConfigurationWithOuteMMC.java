/*
 * Registers the service definitions for an Android configuration that has no boot files. The
 * commercial software services use only optional APP_SW and FSP keys, with LOADER as the platform
 * key. The embedded test software never gets ETS_BOOT. The constructor runs the CS, CA and
 * embedded-test setups in that order before installing the software package map built from the
 * same two setups. One software key list and one platform key list are created, and the same
 * instances go to all three commercial definitions.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.MsCdfPerSalesItem;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationWithOuteMMC extends AndroidMMC
{
    public ConfigurationWithOuteMMC(CSSetup pCSSetup,
                                    CASetup pCASetup)
    {
        setupDefaultDefinitions(pCSSetup, pCASetup);

        SoftwarePackageDefinitionBuilder vSoftwarePackageDefinitionBuilder =
                                                                           new SoftwarePackageDefinitionBuilder(pCSSetup,
                                                                                                                pCASetup);
        setSoftwarePakageDefinitionMap(vSoftwarePackageDefinitionBuilder.build());
    }

    private void setupDefaultDefinitions(CSSetup pCSSetup,
                                         CASetup pCASetup)
    {
        setupServiceDefintionsForCS(pCSSetup);
        setupServiceDefinitionsForCA(pCASetup);
        // Embedded test software is registered as a product definition under the COMMERCIAL
        // security state.
        setupEmbededTestSoftware(SecurityStateType.COMMERCIAL);
    }

    /**
     * Neither boot keys nor MS_CDF are ever added here, so every definition gets the two-entry
     * software list.
     */
    private void setupServiceDefintionsForCS(CSSetup pCSSetup)
    {
        List<FileKeyDefinition> vSoftwareKeyList = new ArrayList();
        List<FileKey> vPlatformKeyList = new ArrayList();

        vSoftwareKeyList.add(new FileKeyDefinition(Android.AndroidFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeyList.add(new FileKeyDefinition(Android.AndroidFileKey.FSP, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vPlatformKeyList.add(Android.AndroidFileKey.LOADER);

        addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE,
                                                                                  vSoftwareKeyList,
                                                                                  vPlatformKeyList,
                                                                                  MsCdfPerSalesItem.NO));



        // SUCE selects the erase variant; any other value, SUCR or null, selects refresh, so
        // exactly one content definition is registered.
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


        // Customize reuses the plain software list and is flagged MsCdfPerSalesItem.NO; this class
        // registers no refurbish definition.
        addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.CUSTOMIZE,
                                                                                  vSoftwareKeyList,
                                                                                  vPlatformKeyList,
                                                                                  MsCdfPerSalesItem.NO));


    }

    /**
     * The software key list stays empty, and the platform keys are fixed at ETS_APP_SW, ETS_FSP
     * and LOADER, always three entries.
     */
    private void setupEmbededTestSoftware(SecurityStateType pSecurityStateType)
    {
        List<FileKeyDefinition> vSoftwareKeys = new ArrayList();
        List<FileKey> vPlatformKeys = new ArrayList();

        vPlatformKeys.add(Android.AndroidFileKey.ETS_APP_SW);
        vPlatformKeys.add(Android.AndroidFileKey.ETS_FSP);
        vPlatformKeys.add(Android.AndroidFileKey.LOADER);

        addProductServiceDefinition(pSecurityStateType,
                                    new ServiceDefinition(LogicType.EMBEDDED_TEST_SOFTWARE,
                                                          vSoftwareKeys,
                                                          vPlatformKeys,
                                                          MsCdfPerSalesItem.NO));
    }
}
