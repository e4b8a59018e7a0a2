/*
 * Describes one software component by part id, type and version, bound to XML as a
 * software-component element and read through the ISoftwareComponent getters. Equality and hashing
 * use all three values, and SoftwareComponentListRepresentation relies on this to drop duplicates.
 */
package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.shared.software.ISoftwareComponent;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

/**
 * Representation class for software component.
 */
@XmlRootElement(name = "software-component")
@XmlType(
         propOrder = { "aPartId",
                       "aType",
                       "aVersion" } )
public class SoftwareComponentRepresentation implements ISoftwareComponent {

    // propOrder above names these Java field names, not the XML element names, so renaming a field
    // means changing propOrder as well.
    @XmlElement(name = "part-id")
    private final String aPartId;

    @XmlElement(name = "type")
    private final SoftwareComponentType aType;

    @XmlElement(name = "version")
    private final String aVersion;

    // No-argument constructor for JAXB; all three fields start null until unmarshalling fills
    // them.
    protected SoftwareComponentRepresentation() {
        aPartId = null;
        aType = null;
        aVersion = null;
    }

    /**
     * Create a Representation.
     *
     * @param pPartId - the part id.
     * @param pType - the type.
     * @param pVersion - the version.
     */
    public SoftwareComponentRepresentation( String pPartId,
                                            SoftwareComponentType pType,
                                            String pVersion ) {
        aPartId = pPartId;
        aType = pType;
        aVersion = pVersion;
    }

    @Override
    public String getPartId() {
        return aPartId;
    }

    @Override
    public SoftwareComponentType getType() {
        return aType;
    }

    @Override
    public String getVersion() {
        return aVersion;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal components hash alike; null fields are
        // accepted.
        return Objects.hash( aPartId, aType, aVersion );
    }

    @Override
    public boolean equals( Object pObj ) {
        // Negated guard: the comparison only runs for a non-null object of exactly this class, and
        // two components whose three fields are all null count as equal.
        if( !( pObj == null || ( this.getClass() != pObj.getClass() ) ) ) {
            SoftwareComponentRepresentation vOther = (SoftwareComponentRepresentation)pObj;
            return ( Objects.equals( aPartId, vOther.aPartId ) )
                    && ( Objects.equals( aType, vOther.aType ) )
                    && ( Objects.equals( aVersion, vOther.aVersion ) );
        }
        return false;
    }

}
