package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.accessinfo.AccessInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.AccessInfo;

/**
 * Creates {@link AccessInfo}
 */
public class ECSAccessInfoFactory {

    /**
     * The area list of the representation is handed on as it is, so an empty list gives an access
     * info without areas.
     */
    public static AccessInfo create(AccessInfoRepresentation pRepresentation) {
        return new AccessInfo(pRepresentation.getAreas(), pRepresentation.getDeveloperWorldUser());
    }
}
