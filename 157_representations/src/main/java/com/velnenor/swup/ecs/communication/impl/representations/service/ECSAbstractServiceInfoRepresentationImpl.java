/*
 * Value holder for the service info fields: name, model and product identity, logic type, link,
 * release state and rollback counters. Each value is set once in the constructor and returned
 * unchanged by its getter, and the class has no setters.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;

import java.util.Set;

/**
 * {@link ECSAbstractServiceInfoRepresentation} implementation
 */
public class ECSAbstractServiceInfoRepresentationImpl implements ECSAbstractServiceInfoRepresentation {

    private String aName;
    private String aModelId;
    private String aModelName;
    private LogicType aLogicType;
    private Link aLink;
    private String aProductId;
    private String aProductName;
    private ReleaseState aReleasedState;
    /**
     * Stored by reference, so changes the caller makes to the set afterwards are visible through
     * getRollbackCounters.
     */
    private Set<RollbackCounter> aRollbackCounters;

    /**
     * Arguments are stored without null checks or copying, so a null argument comes back as null
     * from its getter. Five parameters are Strings, so callers must keep their order exactly:
     * name, modelId and modelName first, then productId and productName after the link.
     */
    public ECSAbstractServiceInfoRepresentationImpl(String name, String modelId, String modelName, LogicType logicType,
            Link link, String productId, String productName, ReleaseState releaseState,
            Set<RollbackCounter> rollbackCounters) {
        aName = name;
        aModelId = modelId;
        aModelName = modelName;
        aLogicType = logicType;
        aLink = link;
        aProductId = productId;
        aProductName = productName;
        aReleasedState = releaseState;
        aRollbackCounters = rollbackCounters;
    }

    @Override
    public String getModelId() {
        return aModelId;
    }

    @Override
    public String getModelName() {
        return aModelName;
    }

    @Override
    public String getName() {
        return aName;
    }

    @Override
    public LogicType getLogicType() {
        return aLogicType;
    }

    @Override
    public Link getLink() {
        return aLink;
    }

    @Override
    public String getProductId() {
        return aProductId;
    }

    @Override
    public String getProductName() {
        return aProductName;
    }

    @Override
    public ReleaseState getReleaseState() {
        return aReleasedState;
    }

    @Override
    public Set<RollbackCounter> getRollbackCounters() {
        return aRollbackCounters;
    }

}
