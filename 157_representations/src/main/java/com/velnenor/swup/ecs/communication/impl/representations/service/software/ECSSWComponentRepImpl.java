/*
 * Describes one software component by part id, type and version. Each value is final and set only
 * by the constructor, and the class does nothing beyond returning them.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.software;

import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSWComponentsRepresentation;

public class ECSSWComponentRepImpl implements ECSSWComponentsRepresentation {

    private final String aPartId;
    private final SoftwareComponentType aType;
    private final String aVersion;

    /**
     * partId and version are both String, so a call that swaps them still compiles.
     */
    public ECSSWComponentRepImpl(String partId, SoftwareComponentType type, String version) {
        this.aPartId = partId;
        this.aType = type;
        this.aVersion = version;
    }

    public String getPartId() {
        return this.aPartId;
    }

    public SoftwareComponentType getType() {
        return this.aType;
    }

    public String getVersion() {
        return this.aVersion;
    }
}
