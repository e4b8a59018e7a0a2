package com.velnenor.cs.ma.fc.core.login;

/**
 * Contains information of the format for the provided user alias id.
 */
public class UserAliasId {

    /** The type of the user alias */
    public enum UserAliasType {
        INTERNAL,
        DEVELOPER_WORLD,
        RC_COMMERCIAL,
        UE_COMMERCIAL
    }

    // The user alias id
    private final String aUserAlias;

    // The user alias type
    private final UserAliasType aUserAliasType;

    /**
     * Creates a new UserAlias. Both parameters are mandatory.
     *
     * @param pUserAlias the user alias id
     * @param pUserAliasType the user alias type
     */
    public UserAliasId(String pUserAlias, UserAliasType pUserAliasType) {
        // The alias is checked first, so when both arguments are null the message names the alias.
        // An empty alias is accepted.
        if (pUserAlias == null) {
            throw new IllegalArgumentException("User alias must not be null");
        } else if (pUserAliasType == null) {
            throw new IllegalArgumentException("User alias type must not be null");
        }

        // Both fields are final and non-null, so the getters never return null.
        aUserAlias = pUserAlias;
        aUserAliasType = pUserAliasType;
    }

    /** @return the user alias id */
    public String getAlias() {
        return aUserAlias;
    }

    /** @return the type of the alias */
    public UserAliasType getUserAliasType() {
        return aUserAliasType;
    }
}
