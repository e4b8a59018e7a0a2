/*
 * Wraps a list of security state entries under the security-states XML root, with the entries
 * bound through the element reference on the list field. Callers append with addRepresentation or
 * edit the list returned by getRepresentations, and equality and hash code follow the list
 * contents.
 */
package com.velnenor.cs.ess.dist.representation.securitystate;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Security state representation list
 *
 */
@XmlRootElement(name = "security-states")
public class SecurityStateListRepresentation {
    /**
     * The field is final and starts empty, so the list object is never replaced and every addition
     * goes into this same ArrayList.
     */
    @XmlElementRef private final List<SecurityStateRepresentation> aSecurityStateRepresentations =
        new ArrayList<SecurityStateRepresentation>();

    /**
     * Gets a List of SecurityStateRepresentation
     *
     * @return List<SecurityStateRepresentation>
     *             - the security state list
     */
    public List<SecurityStateRepresentation> getRepresentations() {
        // Returns the live list, not a copy, so changes made by the caller alter this object, its
        // equality and its hash code.
        return aSecurityStateRepresentations;
    }

    /**
     * Adds a SecurityStateRepresentation to the list
     * @param pRepresentation the security state to add.
     */
    public void addRepresentation(final SecurityStateRepresentation pRepresentation) {
        // ArrayList accepts null and duplicate entries, so adding the same state twice gives two
        // elements.
        aSecurityStateRepresentations.add(pRepresentation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aSecurityStateRepresentations);
    }

    @Override
    public boolean equals(Object pObj) {
        // The getClass comparison means an instance of a subclass never equals an instance of this
        // class.
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        SecurityStateListRepresentation vOther = (SecurityStateListRepresentation) pObj;
        // List equality depends on order: [a, b] and [b, a] are not equal, and hashCode depends on
        // order in the same way.
        return Objects.equals(aSecurityStateRepresentations, vOther.aSecurityStateRepresentations);
    }
}
