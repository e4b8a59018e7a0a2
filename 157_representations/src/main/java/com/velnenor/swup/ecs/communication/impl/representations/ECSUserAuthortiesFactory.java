/*
 * Turns the authority set of a user authority info into a UserAuthorities object with four boolean
 * flags. create makes one pass over the set, raising a local flag for each recognised authority.
 * It then builds an anonymous implementation, fills it through a private initializer called right
 * after construction, and returns it. Each getter returns its stored flag.
 */
package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthority;
import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthorityInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthorities;

import java.util.Set;

public class ECSUserAuthortiesFactory {

    public static UserAuthorities create(UserAuthorityInfo pInfo) {

        // Example: the set {SERVICE_ACTIVATE, USER_FLASH_LOCAL_FILES} ends with flash true,
        // modify-identifiers false, activation true and modified-blocked false.
        boolean lFlashLocalFilesAllowed = false;
        boolean lModifyIdentifiersAllowed = false;
        boolean lActivationAllowed = false;
        // Unlike the other three flags, this one is set by BLOCK_MODIFIED_DEVICES_CS rather than
        // by a USER_ or SERVICE_ authority.
        boolean lModifiedBlocked = false;

        Set<UserAuthority> lUserAuthorities = pInfo.getAuthorites();

        // Only the four listed authorities set flags; any other authority is ignored, and
        // duplicates in the set have no further effect. An empty set leaves all flags false.
        for (UserAuthority lUserAuthority : lUserAuthorities) {
            switch (lUserAuthority) {

                case USER_FLASH_LOCAL_FILES:
                    lFlashLocalFilesAllowed = true;
                    break;
                case USER_IDENTIFICATION_EDITOR:
                    lModifyIdentifiersAllowed = true;
                    break;
                case SERVICE_ACTIVATE:
                    lActivationAllowed = true;
                    break;
                case BLOCK_MODIFIED_DEVICES_CS:
                    lModifiedBlocked = true;
                    break;
                default:
                    break;
            }
        }

        // The anonymous class is filled through its own create method because it cannot declare a
        // constructor; the returned object holds a fixed snapshot of the flags.
        return new UserAuthorities() {

            // These fields are not final because the initializer assigns them after construction;
            // they hold false until then.
            private boolean aFlashLocalFilesAllowed;
            private boolean aModifyIdentiifers;
            private boolean aActivationAllowed;
            private boolean aModifiedBlocked;

            // The arguments are positional booleans, and the call below passes them in the same
            // order, so swapping two would silently swap permissions.
            private UserAuthorities create(boolean pFlashLocalFiles, boolean pModifyIdentifiers,
                    boolean pActivation, boolean pModifiedBlocked) {
                this.aFlashLocalFilesAllowed = pFlashLocalFiles;
                this.aModifyIdentiifers = pModifyIdentifiers;
                this.aActivationAllowed = pActivation;
                this.aModifiedBlocked = pModifiedBlocked;
                // Returning this lets the initializer be chained straight onto the new instance,
                // as UserAuthorities.
                return this;
            }

            @Override
            public boolean isModifyIdentifiersAllowed() {
                return aModifyIdentiifers;
            }

            @Override
            public boolean isFlashLocalFilesAllowed() {
                return aFlashLocalFilesAllowed;
            }

            @Override
            public boolean isActivationAllowed() {
                return aActivationAllowed;
            }

            @Override
            public boolean isModifiedBlocked() {
                return aModifiedBlocked;
            }

        }.create(lFlashLocalFilesAllowed, lModifyIdentifiersAllowed, lActivationAllowed, lModifiedBlocked);
    }
}
