package com.velnenor.swup.ecs.communication.impl.representations.securitystate;

import com.velnenor.cs.ess.dist.representation.securitystate.SecurityStateListRepresentation;
import com.velnenor.cs.ess.dist.representation.securitystate.SecurityStateRepresentation;
import com.velnenor.cs.ma.domain.security.SecurityState;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link ECSSecurityStateContainer}
 */
public class ECSSecurityStateFactory {

    /**
     * The synchronization date is the local clock at conversion time, in epoch milliseconds, not a
     * time taken from the representation. A null representation list throws NullPointerException.
     * The last-modified value is supplied by the caller, not read from the representation.
     */
    public static ECSSecurityStateContainer create(SecurityStateListRepresentation aRepresenation, String aLastModified) {
        List<SecurityState> securityStates = new ArrayList<SecurityState>();

        for (SecurityStateRepresentation representation : aRepresenation
                .getRepresentations()) {
            securityStates.add(new SecurityState(representation.getName(), representation.getType()));
        }

        return new ECSSecurityStateContainerImpl(
                System.currentTimeMillis(), securityStates, aLastModified);
    }

}
