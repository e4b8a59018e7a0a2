/*
 * Builds security state containers stamped with CURRENT_VERSION, either empty or filled from a
 * communication-layer container whose last-modified value, security state list and synchronization
 * date are carried over.
 */
package com.velnenor.cs.ma.fc.domain.securitystate;

import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;

public class SecurityStateContainerFactory {

    public static final String CURRENT_VERSION = "1.0";

    public static SecurityStateContainer createSecurityStateContainer() {
        return new SecurityStateContainerImpl(CURRENT_VERSION);
    }

    public static SecurityStateContainer create(final ECSSecurityStateContainer pSecurityStates) {
        SecurityStateContainer vSecurityStateContainer = new SecurityStateContainerImpl(
                CURRENT_VERSION,
                pSecurityStates.getLastModified(),
                pSecurityStates.getSecurityStates());
        // Set after construction because the constructor starts the date at -1.
        vSecurityStateContainer.setSynchronizationDate(pSecurityStates.getSynchronizationDate());
        return vSecurityStateContainer;
    }
}
