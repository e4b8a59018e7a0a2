/*
 * Holds a list of access areas and a user name, both set once by the constructor.
 * ESSFacade.getAccessInfo and ESSFacadeProvider.getAccessInfo return it, and isInternal and
 * toString read the list through its getter.
 */
package com.velnenor.swup.ecs.communication.api;

import com.velnenor.cs.ess.dist.representation.accessinfo.AccessArea;

import java.util.List;

public class AccessInfo {

    private final List<AccessArea> aAccessAreas;
    private final String aDeveloperWorldUser;

    public AccessInfo(
        final List<AccessArea> pAccessAreas,
        final String pDeveloperWorldUser) {
        aAccessAreas = pAccessAreas;
        aDeveloperWorldUser = pDeveloperWorldUser;

    }

    public List<AccessArea> getAccessAreas() {
        return aAccessAreas;
    }

    public String getDeveloperWorldUser() {
        return aDeveloperWorldUser;
    }

    /**
     * Returns true at the first INTERNAL area and skips all other values. An empty list yields
     * false.
     */
    public boolean isInternal() {
        for (final AccessArea area : getAccessAreas()) {
            switch (area) {
            case INTERNAL:
                return true;
            default:
                break;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Starts as null so the first name gets no leading separator. For areas A and B the text
        // is "A, B"; an empty list prints null inside the brackets.
        String accessAreas = null;
        for (final AccessArea area : getAccessAreas()) {
            if (accessAreas == null) {
                accessAreas = area.name();
            }
            else {
                accessAreas += ", " + area.name();
            }

        }
        return String.format("AccessArea(s)[%s], DeveloperWorld user[%s]", accessAreas, getDeveloperWorldUser());
    }
}
