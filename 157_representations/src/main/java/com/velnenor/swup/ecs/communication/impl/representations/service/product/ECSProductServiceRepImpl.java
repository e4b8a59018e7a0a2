/*
 * Adds the full detail of a product service, its file resources and config entries, on top of
 * ECSProductServiceInfoRepImpl. Construction runs the parent chain first, so id and security state
 * are kept by the parent, while the two lists are stored here in final fields.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.product;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.service.ECSServiceConfigEntryRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;

import java.util.List;
import java.util.Set;

public class ECSProductServiceRepImpl extends ECSProductServiceInfoRepImpl
        implements ECSProductServiceRepresentation {

    private final List<ECSServiceConfigEntryRepresentation> aEcsServiceConfigEntryRepresentations;
    private final List<FileResource> aEcsFileResourceRepresentations;

    /**
     * The two trailing lists have different element types, so passing them in swapped order fails
     * to compile. A null list is stored and later returned as null.
     */
    public ECSProductServiceRepImpl(String id, String name, String displayName, String description,
            LogicType logicType, Link link, String code, String variant, ReleaseState releaseState,
            SecurityStateType securityStateType, Set<RollbackCounter> rollbackCounters, List<FileResource> fileResourceList,
            List<ECSServiceConfigEntryRepresentation> serviceConfigEntry) {
        // The eleven leading arguments are forwarded in the same order the parent constructor
        // declares them.
        super(id, name, displayName, description, logicType, link, code, variant,
                releaseState, securityStateType, rollbackCounters);
        this.aEcsFileResourceRepresentations = fileResourceList;
        this.aEcsServiceConfigEntryRepresentations = serviceConfigEntry;
    }

    /**
     * Returns the list reference given to the constructor, so any change a caller makes through it
     * is seen by every later reader of this object; getServiceConfigEntries behaves the same way.
     */
    public List<FileResource> getFileResources() {
        return this.aEcsFileResourceRepresentations;
    }

    public List<ECSServiceConfigEntryRepresentation> getServiceConfigEntries() {
        return this.aEcsServiceConfigEntryRepresentations;
    }
}
