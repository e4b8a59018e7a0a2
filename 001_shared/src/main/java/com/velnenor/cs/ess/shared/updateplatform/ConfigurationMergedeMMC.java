/*
 * Builds service definitions and software package definitions for a platform from a CSSetup and a
 * CASetup. The constructor first registers service definitions. The CS ones depend on the setup's
 * ElabelSetup, ContentServiceSetup and ResetCustSelectorSetup values, the CA ones come from an
 * inherited step, and embedded test software is added for the COMMERCIAL security state. Only
 * after that are both setups handed to SoftwarePackageDefinitionBuilder, and its map is stored
 * through the inherited setter.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.MsCdfPerSalesItem;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to holds an filekey = platformkey mapping
 *
 */
public class ConfigurationMergedeMMC extends AndroidMMC {
    
    public ConfigurationMergedeMMC(CSSetup pCSSetup, CASetup pCASetup) {
        setupDefaultDefinitions(pCSSetup, pCASetup);
        SoftwarePackageDefinitionBuilder vSoftwarePackageDefinitionBuilder = new SoftwarePackageDefinitionBuilder(pCSSetup, pCASetup);
        setSoftwarePakageDefinitionMap(vSoftwarePackageDefinitionBuilder.build());
    }
    
    private void setupDefaultDefinitions(CSSetup pCSSetup, CASetup pCASetup) {
        setupServiceDefintionsForCS(pCSSetup);
        setupServiceDefinitionsForCA(pCASetup);
        setupEmbededTestSoftware(SecurityStateType.COMMERCIAL);
    }

    /**
     * Registers four COMMERCIAL software service definitions. For example, ElabelSetup.OPTIONAL,
     * ContentServiceSetup.SUCE and ResetCustSelectorSetup.YES give SOFTWARE_UPDATE and
     * SOFTWARE_UPDATE_CONTENT_ERASE with APP_SW, FSP, E_LABEL plus LOADER. They also give
     * REFURBISH with APP_SW, FSP, MS_CDF, E_LABEL plus LOADER, and CUSTOMIZE with the same
     * software keys plus LOADER and RESET_CUST_SELECTOR.
     */
    private void setupServiceDefintionsForCS(CSSetup pCSSetup) {
        List<FileKeyDefinition> vSoftwareFileKeyList;
        List<FileKey> vPlatformFileKeyList;
        List<FileKeyDefinition> vSoftwareFileKeyListWithMscdf;
        List<FileKeyDefinition> vSoftwareFileKeyListForCustomize;
        List<FileKey> vPlatformKeyListCustomize;
        
        vSoftwareFileKeyList = new ArrayList<>();
        vPlatformFileKeyList = new ArrayList<>();
        vSoftwareFileKeyList.add(new FileKeyDefinition(Android.AndroidFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareFileKeyList.add(new FileKeyDefinition(Android.AndroidFileKey.FSP, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        
        // E_LABEL is added only for ElabelSetup.OPTIONAL. Any other value leaves it out of this
        // list and, through the matching checks below, out of the other two software lists as
        // well.
        if (pCSSetup.getElabelSetup() == ElabelSetup.OPTIONAL) {
            vSoftwareFileKeyList.add(new FileKeyDefinition(Android.AndroidFileKey.E_LABEL, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        }
        
        vPlatformFileKeyList.add(Android.AndroidFileKey.LOADER);
        // The same two list objects are also passed to the content definition below, and the
        // platform list is passed again to REFURBISH.
        addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE, vSoftwareFileKeyList, vPlatformFileKeyList, MsCdfPerSalesItem.NO));

        // Exactly one content definition is added: ERASE for SUCE, and REFRESH for any other
        // ContentServiceSetup value, including null.
        if (pCSSetup.getContentServiceSetup() == ContentServiceSetup.SUCE) {
            addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE_CONTENT_ERASE, vSoftwareFileKeyList, vPlatformFileKeyList, MsCdfPerSalesItem.NO));
        }
        else {
            addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH, vSoftwareFileKeyList, vPlatformFileKeyList, MsCdfPerSalesItem.NO));
        }

        vSoftwareFileKeyListWithMscdf = new ArrayList<>();
        vSoftwareFileKeyListWithMscdf.add(new FileKeyDefinition(Android.AndroidFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareFileKeyListWithMscdf.add(new FileKeyDefinition(Android.AndroidFileKey.FSP, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareFileKeyListWithMscdf.add(new FileKeyDefinition(Android.AndroidFileKey.MS_CDF, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        if (pCSSetup.getElabelSetup() == ElabelSetup.OPTIONAL) {
            vSoftwareFileKeyListWithMscdf.add(new FileKeyDefinition(Android.AndroidFileKey.E_LABEL, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        }
        
        // CUSTOMIZE gets its own platform list so that RESET_CUST_SELECTOR can be added without
        // reaching REFURBISH, which keeps the LOADER-only list.
        vSoftwareFileKeyListForCustomize = new ArrayList<>();
        vPlatformKeyListCustomize = new ArrayList<>();
        vSoftwareFileKeyListForCustomize.add(new FileKeyDefinition(Android.AndroidFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareFileKeyListForCustomize.add(new FileKeyDefinition(Android.AndroidFileKey.FSP, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareFileKeyListForCustomize.add(new FileKeyDefinition(Android.AndroidFileKey.MS_CDF, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        if (pCSSetup.getElabelSetup() == ElabelSetup.OPTIONAL) {
            vSoftwareFileKeyListForCustomize.add(new FileKeyDefinition(Android.AndroidFileKey.E_LABEL, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        }
        vPlatformKeyListCustomize.add(Android.AndroidFileKey.LOADER);
        if (pCSSetup.getResetCustSelectorSetup() == ResetCustSelectorSetup.YES) {
            vPlatformKeyListCustomize.add(Android.AndroidFileKey.RESET_CUST_SELECTOR);
        }
        
        // Only REFURBISH and CUSTOMIZE set MsCdfPerSalesItem to YES.
        addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.REFURBISH, vSoftwareFileKeyListWithMscdf, vPlatformFileKeyList, MsCdfPerSalesItem.YES));
        addSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.CUSTOMIZE, vSoftwareFileKeyListForCustomize, vPlatformKeyListCustomize, MsCdfPerSalesItem.YES));
    }



    /**
     * Registers a product service definition for embedded test software under the given state. It
     * has a null software key list and platform keys ETS_APP_SW, ETS_FSP and LOADER.
     */
    private void setupEmbededTestSoftware(SecurityStateType pSecurityStateType) {
        List<FileKey> vFileKeys = new ArrayList<>();
        vFileKeys.add(Android.AndroidFileKey.ETS_APP_SW);
        vFileKeys.add(Android.AndroidFileKey.ETS_FSP);
        vFileKeys.add(Android.AndroidFileKey.LOADER);
        addProductServiceDefinition(pSecurityStateType, new ServiceDefinition(LogicType.EMBEDDED_TEST_SOFTWARE , null, vFileKeys, MsCdfPerSalesItem.NO));
    }
}
