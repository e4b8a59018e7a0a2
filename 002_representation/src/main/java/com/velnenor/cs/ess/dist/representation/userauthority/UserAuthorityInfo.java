package com.velnenor.cs.ess.dist.representation.userauthority;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * Represents the user authorities of a user.
 *
 */
@XmlRootElement(name = "user-authority-info")
public class UserAuthorityInfo {
    /**
     * EnumSet keeps authorities unique and in declaration order, so XML output order is stable; it
     * rejects null, so adding null throws.
     */
    @XmlElementWrapper(name = "user-authorities") @XmlElement(name = "user-authority")
    private final Set<UserAuthority> aUserAuthorities = EnumSet.noneOf(UserAuthority.class);

    /**
     * Gets a Set of {@link UserAuthority}.
     *
     * @return a set of {@link UserAuthority}.
     */
    public Set<UserAuthority> getAuthorites() {
        // Returns the live set, so changes by callers show in this object.
        return aUserAuthorities;
    }

    /**
     * Adds a {@link UserAuthority}
     *
     * @param authority - the user authority to be added.
     */
    public void addUserAuthority(final UserAuthority authority) {
        // Adding an authority already present does nothing.
        aUserAuthorities.add(authority);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aUserAuthorities);
    }

    @Override
    public boolean equals(Object pObj) {
        // Exact class comparison keeps equals symmetric with subclasses.
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        UserAuthorityInfo vOther = (UserAuthorityInfo) pObj;
        return Objects.equals(aUserAuthorities, vOther.aUserAuthorities);
    }

    @Override
    public String toString() {
        return "UserAuthorityInfo [aUserAuthorities=" + aUserAuthorities + "]";
    }
}
