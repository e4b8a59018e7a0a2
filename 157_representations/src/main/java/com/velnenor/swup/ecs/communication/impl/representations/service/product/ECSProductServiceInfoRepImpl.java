/*
 * Extends the shared service info with an id and a security state for a product service. The
 * constructor hands nine values to ECSAbstractServiceInfoRepresentationImpl and keeps the other
 * two in final fields, so they cannot change after construction.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.product;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.ECSAbstractServiceInfoRepresentationImpl;

import java.util.Set;

public class ECSProductServiceInfoRepImpl extends ECSAbstractServiceInfoRepresentationImpl
        implements ECSProductServiceInfoRepresentation {

    private final SecurityStateType aSecurityStateType;
    private final String aId;

    /**
     * id comes first and securityStateType tenth, and neither reaches the superclass. The
     * remaining nine arguments pass through in the order they are received.
     */
    public ECSProductServiceInfoRepImpl(String id, String name, String displayName, String description,
            LogicType logicType, Link link, String code, String variant, ReleaseState releaseState,
            SecurityStateType securityStateType, Set<RollbackCounter> rollbackCounters) {
        super(name, displayName, description, logicType, link, code, variant, releaseState, rollbackCounters);
        this.aSecurityStateType = securityStateType;
        this.aId = id;
    }

    public String getId() {
        return this.aId;
    }

    public SecurityStateType getSecurityStateType() {
        return this.aSecurityStateType;
    }
}
