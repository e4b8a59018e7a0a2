/*
 * Yes-or-no permission flags, as ESSFacade.getUserAuthority returns them.
 */
package com.velnenor.swup.ecs.communication.api;

public interface UserAuthorities {
    boolean isFlashLocalFilesAllowed();

    boolean isModifyIdentifiersAllowed();

    boolean isActivationAllowed();

    boolean isModifiedBlocked();
}
