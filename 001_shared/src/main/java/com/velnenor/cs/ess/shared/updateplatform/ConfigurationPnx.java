/*
 * Holds fixed service definitions for Pnx4910 file keys in two maps: product definitions per
 * SecurityStateType and software definitions per SwPkgStyle. A third map holds software package
 * definitions built by PnxSoftwarePackageDefinitionBuilder. The constructor builds the package
 * map, then creates an empty list for each known key, then fills the software lists: CS
 * definitions go under COMMERCIAL and CA definitions under PRERELEASE. Getters and add methods
 * accept only the known keys and throw UpdatePlatformException for other values. Getters return
 * the stored list itself, so later additions show up in lists already handed out.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.software.CustomizationType;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.FileKeyDefinition;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.MsCdfPerSalesItem;
import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;
import com.velnenor.cs.ess.shared.updateplatform.softwaredef.SoftwarePackageDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>Every fileKey gets Optional as FileKeyRequiredness</li>
 * <li>Every servicedefinition gets MsCdf per sales item set to NO</li>
 * </ul>
 *
 */
public class ConfigurationPnx implements PnxServiceDefinition {
    /**
     * Keyed by COMMERCIAL, PRECOMMERCIAL and DEVELOPMENT. The constructor leaves all three lists
     * empty, so entries come only from addProductServiceDefinition.
     */
    private Map<SecurityStateType, List<ServiceDefinition>> aProductServiceDefinitionMap;
    private Map<SwPkgStyle, List<ServiceDefinition>> aSoftwareServiceDefinitionMap;
    /**
     * Indexed first by package style, then by customization type. Only MS_CDF and SOFTWARE are
     * ever looked up.
     */
    private Map<SwPkgStyle, Map<CustomizationType, SoftwarePackageDefinition>> aSoftwarePakageDefinitionMap;

    public ConfigurationPnx() {
        PnxSoftwarePackageDefinitionBuilder vPnxSoftwarePackageDefinitionBuilder = new PnxSoftwarePackageDefinitionBuilder();
        aSoftwarePakageDefinitionMap = vPnxSoftwarePackageDefinitionBuilder.build();
        // The maps must exist before the setup steps run, because those steps add through map.get
        // and would throw a NullPointerException on a missing list.
        initProductServiceMap();
        initSoftwareServiceMap();
        setupServiceDefinitionsForCS();
        setupServiceDefinitionsForCA();
    }

    private void initSoftwareServiceMap() {
        aSoftwareServiceDefinitionMap = new HashMap<>();
        aSoftwareServiceDefinitionMap.put(SwPkgStyle.COMMERCIAL, new ArrayList<ServiceDefinition>());
        aSoftwareServiceDefinitionMap.put(SwPkgStyle.PRERELEASE, new ArrayList<ServiceDefinition>());
    }

    private void initProductServiceMap() {
        aProductServiceDefinitionMap = new HashMap<>();
        aProductServiceDefinitionMap.put(SecurityStateType.COMMERCIAL, new ArrayList<ServiceDefinition>());
        aProductServiceDefinitionMap.put(SecurityStateType.PRECOMMERCIAL, new ArrayList<ServiceDefinition>());
        aProductServiceDefinitionMap.put(SecurityStateType.DEVELOPMENT, new ArrayList<ServiceDefinition>());
    }

    /**
     * Adds SOFTWARE_UPDATE, SOFTWARE_UPDATE_CONTENT_REFRESH and CUSTOMIZE under COMMERCIAL. All
     * three share the same two list objects: APP_SW, CDF, LANG, SIMLOCK as software keys and
     * LOADER, CLEAN_FS as platform keys.
     */
    private void setupServiceDefinitionsForCS() {
        List<FileKeyDefinition> vSoftwareKeyList = new ArrayList<>();
        List<FileKey> vPlatformKeyList = new ArrayList<>();

        vSoftwareKeyList.add(new FileKeyDefinition(Pnx4910.PnxFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeyList.add(new FileKeyDefinition(Pnx4910.PnxFileKey.CDF, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeyList.add(new FileKeyDefinition(Pnx4910.PnxFileKey.LANG, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeyList.add(new FileKeyDefinition(Pnx4910.PnxFileKey.SIMLOCK, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vPlatformKeyList.add(Pnx4910.PnxFileKey.LOADER);
        vPlatformKeyList.add(Pnx4910.PnxFileKey.CLEAN_FS);

        initSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE, vSoftwareKeyList, vPlatformKeyList, MsCdfPerSalesItem.NO));
        initSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH, vSoftwareKeyList, vPlatformKeyList, MsCdfPerSalesItem.NO));
        initSoftwareServiceDefinition(SwPkgStyle.COMMERCIAL, new ServiceDefinition(LogicType.CUSTOMIZE, vSoftwareKeyList, vPlatformKeyList, MsCdfPerSalesItem.NO));
    }

    /**
     * Adds SOFTWARE_UPDATE and SOFTWARE_UPDATE_CONTENT_REFRESH under PRERELEASE. Compared with the
     * CS lists, SIMLOCK is dropped and BOOT is added, giving APP_SW, CDF, LANG and LOADER,
     * CLEAN_FS, BOOT. Both definitions share these two lists.
     */
    private void setupServiceDefinitionsForCA() {
        List<FileKeyDefinition> vSoftwareKeys = new ArrayList<>();
        List<FileKey> vPlatformKeys = new ArrayList<>();

        vSoftwareKeys.add(new FileKeyDefinition(Pnx4910.PnxFileKey.APP_SW, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(Pnx4910.PnxFileKey.CDF, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vSoftwareKeys.add(new FileKeyDefinition(Pnx4910.PnxFileKey.LANG, FileKeyDefinition.FileKeyRequiredness.OPTIONAL));
        vPlatformKeys.add(Pnx4910.PnxFileKey.LOADER);
        vPlatformKeys.add(Pnx4910.PnxFileKey.CLEAN_FS);
        vPlatformKeys.add(Pnx4910.PnxFileKey.BOOT);
        ServiceDefinition vSoftwareUpdate = new ServiceDefinition(LogicType.SOFTWARE_UPDATE, vSoftwareKeys, vPlatformKeys, MsCdfPerSalesItem.NO);
        initSoftwareServiceDefinition(SwPkgStyle.PRERELEASE, vSoftwareUpdate);
        ServiceDefinition vContentService = new ServiceDefinition(LogicType.SOFTWARE_UPDATE_CONTENT_REFRESH, vSoftwareKeys,
                vPlatformKeys, MsCdfPerSalesItem.NO);
        initSoftwareServiceDefinition(SwPkgStyle.PRERELEASE, vContentService);
    }

    /**
     * A null state fails the identity checks and throws UpdatePlatformException with "null" in the
     * message.
     */
    @Override
    public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType) {
        if (pSecurityStateType == SecurityStateType.COMMERCIAL || pSecurityStateType == SecurityStateType.PRECOMMERCIAL
                || pSecurityStateType == SecurityStateType.DEVELOPMENT) {
            return aProductServiceDefinitionMap.get(pSecurityStateType);
        }
        else {
            throw new UpdatePlatformException("Unknown security state type: " + pSecurityStateType);
        }
    }

    /**
     * The style is compared by calling equals on the argument, so a null style throws
     * NullPointerException rather than UpdatePlatformException.
     */
    @Override
    public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle) {
        if (pSwPkgStyle.equals(SwPkgStyle.COMMERCIAL) || pSwPkgStyle.equals(SwPkgStyle.PRERELEASE)) {
            return aSoftwareServiceDefinitionMap.get(pSwPkgStyle);
        }
        else {
            throw new UpdatePlatformException("Unknown softwarepackage style :" + pSwPkgStyle);
        }
    }

    /**
     * Used by the constructor's setup steps, with the same check and behaviour as
     * addSoftwareServiceDefinition: it appends to the list registered for the style.
     */
    private void initSoftwareServiceDefinition(SwPkgStyle pSwPkgStyle, ServiceDefinition pServiceDefinition) {
        if (pSwPkgStyle.equals(SwPkgStyle.COMMERCIAL) || pSwPkgStyle.equals(SwPkgStyle.PRERELEASE)) {
            aSoftwareServiceDefinitionMap.get(pSwPkgStyle).add(pServiceDefinition);
        }
        else {
            throw new UpdatePlatformException("Unknown softwarepackage style: " + pSwPkgStyle);
        }
    }

    /**
     * Appends to the stored list, so the new entry is also visible through lists already returned
     * by getSoftwareServiceDefinitions.
     */
    @Override
    public void addSoftwareServiceDefinition(SwPkgStyle pSwPkgStyle, ServiceDefinition pServiceDefinition) {
        if (pSwPkgStyle.equals(SwPkgStyle.COMMERCIAL) || pSwPkgStyle.equals(SwPkgStyle.PRERELEASE)) {
            aSoftwareServiceDefinitionMap.get(pSwPkgStyle).add(pServiceDefinition);
        }
        else {
            throw new UpdatePlatformException("Unknown softwarepackage style: " + pSwPkgStyle);
        }
    }

    /**
     * A null or unknown state throws before any list is touched.
     */
    @Override
    public void addProductServiceDefinition(SecurityStateType pSecurityStateType,
            ServiceDefinition pServiceDefinition) {
        if (pSecurityStateType == SecurityStateType.COMMERCIAL || pSecurityStateType == SecurityStateType.PRECOMMERCIAL
                || pSecurityStateType == SecurityStateType.DEVELOPMENT) {
            aProductServiceDefinitionMap.get(pSecurityStateType).add(pServiceDefinition);
        }
        else {
            throw new UpdatePlatformException("Unknown security state type: " + pSecurityStateType);
        }
    }

    /**
     * Only the customization type is checked. The style goes straight into the map built by
     * PnxSoftwarePackageDefinitionBuilder.
     */
    public SoftwarePackageDefinition getSoftwarePackageDefinition(SwPkgStyle pSwPkgStyle,
            CustomizationType pCustomizationType) {
        if (pCustomizationType == CustomizationType.MS_CDF || pCustomizationType == CustomizationType.SOFTWARE) {
            return aSoftwarePakageDefinitionMap.get(pSwPkgStyle).get(pCustomizationType);
        }
        else {
            throw new UpdatePlatformException("Unknown Customization Type: " + pCustomizationType);
        }

    }
}
