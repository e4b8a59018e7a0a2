package com.velnenor.swup.ecs.communication.api.service.software;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.swup.ecs.communication.api.service.ECSServiceConfigEntryRepresentation;

import java.util.List;
import java.util.Set;

/**
 * This class represent a Software service from ESS.
 */
public interface ECSSoftwareServiceRepresentation extends ECSSoftwareServiceInfoRepresentation {

    /**
     * Gets the fileResources.
     *
     * @return fileResources
     */
    public List<FileResource> getFileResources();

    /**
     * Gets the service config entries.
     *
     * @return the serviceConfigEntries
     */
    public List<ECSServiceConfigEntryRepresentation> getServiceConfigEntries();

    /**
     * Gets the software components.
     *
     * @return softwareComponents
     */
    public List<SoftwareComponent> getSoftwareComponents();

    /**
     * Gets the HW customization keys.
     *
     * @return HWCustomizationKeys
     */
    public Set<String> getHWCustomizationKeys();

    /**
     * Gets the HW setup key.
     *
     * @return hwSetupKey
     */
    public String getHwSetupKey();

    /**
     * Gets the securityStateType.
     *
     * @return securityStateType
     */
    public SecurityStateType getSecurityStateType();
}
