/*
 * Collects software component representations under a software-components root element.
 * addRepresentation skips any component equal to one already held, while the getter exposes the
 * list directly.
 */
package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holder of a collection of SoftwareComponent Representations.
 */
@XmlRootElement(name = "software-components")
public class SoftwareComponentListRepresentation {

    /**
     * Element reference: each entry is written under the root element name declared by
     * SoftwareComponentRepresentation, software-component, directly inside this class's root
     * element.
     */
    @XmlElementRef
    private final List<SoftwareComponentRepresentation> aSoftwareComponentList;

    /**
     * Create the software component list representation.
     */
    public SoftwareComponentListRepresentation() {
        aSoftwareComponentList = new ArrayList<>();
    }

    /**
     * Get the software component representations.
     *
     * @return the software component representations
     */
    public List<SoftwareComponentRepresentation> getRepresentations() {
        // Returns the live list; adding through it bypasses the duplicate check in
        // addRepresentation.
        return aSoftwareComponentList;
    }

    /**
     * Add a software component representation.
     *
     * @param pRep
     */
    public void addRepresentation( SoftwareComponentRepresentation pRep ) {
        // contains relies on SoftwareComponentRepresentation.equals, so a component with the same
        // part id, type and version as one already held is not added; the check scans the whole
        // list on each call.
        if( !aSoftwareComponentList.contains( pRep ) ) {
            aSoftwareComponentList.add( pRep );
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash( aSoftwareComponentList );
    }

    @Override
    public boolean equals( Object pObj ) {
        if( pObj == null || ( getClass() != pObj.getClass() ) ) {
            return false;
        }

        SoftwareComponentListRepresentation vOther = (SoftwareComponentListRepresentation)pObj;

        // Order-sensitive list comparison, so the same components added in a different order give
        // unequal holders.
        return Objects.equals( aSoftwareComponentList, vOther.aSoftwareComponentList );
    }
}
