/*
 * Describes one product for XML: its id, name, an update platform key and a last-modified value,
 * in that element order. Its fields are not final, and the protected constructor leaves them null
 * for JAXB to fill. Like the catalog root, it extends Representation, and equals and hashCode take
 * all four fields.
 */
package com.velnenor.cs.ess.dist.representation.product.v2;

import com.velnenor.cs.ess.dist.representation.Representation;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

@XmlRootElement(name = "product")
@XmlType(propOrder = {"aId", "aName", "aUpdatePlatformKey", "aLastModified"})
public class ProductRepresentation extends Representation {

    @XmlElement(name = "id")
    private String aId;
    @XmlElement(name = "name")
    private String aName;
    // The constructor parameter is named pPlatformKey, but its value lands in the
    // updatePlatformKey element.
    @XmlElement(name = "updatePlatformKey")
    private String aUpdatePlatformKey;
    @XmlElement(name = "lastModified")
    private Long aLastModified;

    protected ProductRepresentation() {
        //For JAXB
    }

    public ProductRepresentation(String pId, String pName,
            String pPlatformKey, Long pLastModified) {
        aId = pId;
        aName = pName;
        aUpdatePlatformKey = pPlatformKey;
        aLastModified = pLastModified;
    }

    public String getId() {
        return aId;
    }
    
    public String getName() {
        return aName;
    }
    
    public String getUpdatePlatformKey() {
        return aUpdatePlatformKey;
    }
    
    public Long getLastModified() {
        return aLastModified;
    }

    @Override
    public int hashCode() {
        return Objects.hash(aId, aLastModified, aName, aUpdatePlatformKey);
    }
    
    // An exact class match is required, so a subclass instance never compares equal to a plain
    // product.
    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }

        ProductRepresentation vOther = (ProductRepresentation) pObj;
        return Objects.equals(aId, vOther.aId) && Objects.equals(aLastModified, vOther.aLastModified) && 
                Objects.equals(aName, vOther.aName) && 
                Objects.equals(aUpdatePlatformKey, vOther.aUpdatePlatformKey);
    }
}
