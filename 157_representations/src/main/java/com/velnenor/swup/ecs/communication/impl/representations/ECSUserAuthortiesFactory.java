package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthority;
import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthorityInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthorities;

import java.util.Set;

public class ECSUserAuthortiesFactory {

    public static UserAuthorities create(UserAuthorityInfo pInfo) {

        boolean lFlashLocalFilesAllowed = false;
        boolean lModifyIdentifiersAllowed = false;

        Set<UserAuthority> lUserAuthorities = pInfo.getAuthorites();

        // Only the two listed authorities set flags; any other authority is ignored, and
        // duplicates in the set have no further effect. An empty set leaves both flags false.
        for (UserAuthority lUserAuthority : lUserAuthorities) {
            switch (lUserAuthority) {

                case USER_FLASH_LOCAL_FILES:
                    lFlashLocalFilesAllowed = true;
                    break;
                case USER_IDENTIFICATION_EDITOR:
                    lModifyIdentifiersAllowed = true;
                    break;
                default:
                    break;
            }
        }

        // The anonymous class is filled through its own create method because it cannot declare a
        // constructor; the returned object holds a fixed snapshot of both flags.
        return new UserAuthorities() {

            private boolean aFlashLocalFilesAllowed;
            private boolean aModifyIdentiifers;

            private UserAuthorities create(boolean pFlashLocalFiles, boolean pModifyIdentifiers) {
                this.aFlashLocalFilesAllowed = pFlashLocalFiles;
                this.aModifyIdentiifers = pModifyIdentifiers;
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

        }.create(lFlashLocalFilesAllowed, lModifyIdentifiersAllowed);
    }
}
