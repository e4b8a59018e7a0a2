/*
 * Adds the deployable detail of a software service on top of ECSSoftwareServiceInfoRepImpl: file
 * resources, software components, config entries, customization keys, a setup key and a security
 * state. Construction first builds the info part through the parent chain, then stores these six
 * values in final fields. In the product branch the security state sits in the info class, but
 * here it is kept only at this level.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.software;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.swup.ecs.communication.api.service.ECSServiceConfigEntryRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;

import java.util.List;
import java.util.Set;

public class ECSSoftwareServiceRepImpl extends ECSSoftwareServiceInfoRepImpl
        implements ECSSoftwareServiceRepresentation {

    private final List<FileResource> aFileResourceList;
    private final List<SoftwareComponent> aSoftwareComponents;
    private final List<ECSServiceConfigEntryRepresentation> aServiceConfigEntry;
    private final Set<String> aHWCustomizationKeys;
    private final String aHWSetupKey;
    private final SecurityStateType aSecurityStateType;

    /**
     * Of the twenty-five parameters, nineteen go to the parent and six are stored here. hwSetupKey
     * is the twenty-first, placed between description and releaseState, so adjacent String
     * arguments are easy to misplace without a compile error.
     */
    public ECSSoftwareServiceRepImpl(String id, String name, Customization customization,
            String metaServiceKey, LogicType logicType, String softwareVersion, String owner,
            String softwareCategory, String simlockCustomized, Link link, Link trackLink,
            List<SoftwareComponent> softwareComponents, List<FileResource> fileResourceList,
            List<ECSServiceConfigEntryRepresentation> serviceConfigEntry,
            SecurityStateType securityStateType, Set<String> hwCustomizationKeys, String code,
            String variant, String displayName, String description, String hwSetupKey,
            ReleaseState releaseState, Set<RollbackCounter> rollbackCounters, String androidVersion,
            AndroidVersionUpdateType androidVersionUpdateType) {

        // This forwards the nineteen inherited values in the order the superclass declares them;
        // trackLink goes sixteenth even though it is the eleventh parameter here.
        super(id, code, variant, displayName, description, name, customization,
                metaServiceKey, logicType, softwareVersion, owner, softwareCategory,
                simlockCustomized, link, releaseState, trackLink, rollbackCounters, androidVersion,
                androidVersionUpdateType);
        this.aFileResourceList = fileResourceList;
        this.aServiceConfigEntry = serviceConfigEntry;
        this.aSoftwareComponents = softwareComponents;
        this.aHWCustomizationKeys = hwCustomizationKeys;
        this.aHWSetupKey = hwSetupKey;
        this.aSecurityStateType = securityStateType;
    }

    /**
     * Like the other list getters here, this returns the reference given to the constructor.
     * Changes a caller makes through it show up for every later reader, and a null argument comes
     * back as null.
     */
    public List<FileResource> getFileResources() {
        return aFileResourceList;
    }

    public List<ECSServiceConfigEntryRepresentation> getServiceConfigEntries() {
        return aServiceConfigEntry;
    }

    public List<SoftwareComponent> getSoftwareComponents() {
        return this.aSoftwareComponents;
    }

    /**
     * Returns the Set reference given to the constructor, so a caller that changes it also changes
     * what this object reports.
     */
    public Set<String> getHWCustomizationKeys() {
        return aHWCustomizationKeys;
    }

    public String getHwSetupKey() {
        return this.aHWSetupKey;
    }

    public SecurityStateType getSecurityStateType() {
        return this.aSecurityStateType;
    }

}
