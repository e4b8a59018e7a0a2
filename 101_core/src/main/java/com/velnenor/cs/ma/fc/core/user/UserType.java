/*
 * Immutable id and name pair for a kind of user, with name constants for known types. Display and
 * ordering both use the text "name (id)", so two types with equal names still differ by id.
 */
package com.velnenor.cs.ma.fc.core.user;

public class UserType implements Comparable<UserType> {

    /**
     * These are display names only; the constructor does not check a given name against them.
     */
    public final static String TYPE_NAME_ADMINISTRATOR = "Administrator";
    public final static String TYPE_NAME_SERVICECENTER = "Service Center";
    public final static String TYPE_NAME_OA = "OA User";
    public final static String TYPE_NAME_USP = "USP User";
    public final static String TYPE_NAME_US = "US User";
    public final static String TYPE_NAME_OMSI = "OMSI User";

    private final long aId;
    private final String aName;

    public UserType(long id, String name) {
        this.aId = id;
        this.aName = name;
    }

    public long getId() {
        return aId;
    }
    
    public String getName() {
        return aName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final UserType aAnotherUserType) {
        // This is a string comparison, so "Administrator (10)" sorts before "Administrator (2)".
        return toString().compareTo(aAnotherUserType.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(aName);
        sb.append(" (");
        sb.append(aId);
        sb.append(")");
        return sb.toString();
    }
}
