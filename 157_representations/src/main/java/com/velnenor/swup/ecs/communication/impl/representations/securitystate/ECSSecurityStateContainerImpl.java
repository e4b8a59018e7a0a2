/*
 * Holds the security states, synchronization date and last-modified value produced by
 * ECSSecurityStateFactory, exposing them only through getters.
 */
package com.velnenor.swup.ecs.communication.impl.representations.securitystate;

import com.velnenor.cs.ma.domain.security.SecurityState;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;

import java.util.List;

/**
 * {@link ECSSecurityStateContainer} implementation
 */
public class ECSSecurityStateContainerImpl implements ECSSecurityStateContainer {

    private final List<SecurityState> aSecurityStates;
    private final long aDate;
    private final String aLastModified;

    /**
     * The constructor is package-private, so instances come from code in this package such as
     * ECSSecurityStateFactory. The list reference is kept as given, so later changes to that list
     * show through getSecurityStates.
     */
    ECSSecurityStateContainerImpl(long aDate, List<SecurityState> aSecurityStates, String aLastModified) {
        this.aDate = aDate;
        this.aSecurityStates = aSecurityStates;
        this.aLastModified = aLastModified;
    }

    @Override
    public List<SecurityState> getSecurityStates() {
        return aSecurityStates;
    }

    @Override
    public long getSynchronizationDate() {
        return aDate;
    }

    @Override
    public String getLastModified() {
        return aLastModified;
    }

}
