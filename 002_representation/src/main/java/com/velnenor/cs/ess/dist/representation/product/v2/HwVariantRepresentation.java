/*
 * Describes a hardware variant for XML: its id, name, owning product id, a wrapped list of model
 * identifiers and a last-modified value, written in the propOrder sequence. The protected
 * constructor serves JAXB and starts with an empty list, so unmarshalling has a collection to
 * fill. The public constructor stores the caller's list as given, so later changes to that list
 * show through getModelIdentifiers. equals and hashCode compare all five fields, and the list is
 * compared element by element in order.
 */
package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@XmlRootElement(name = "hwvariant")
@XmlType(propOrder = {"hwVariantId", "name", "productId", "modelIdentifiers", "lastModified"})
public class HwVariantRepresentation {

    // Serialized under the element name Id, not hwVariantId, so readers must expect that capital
    // I.
    @XmlElement(name = "Id")
    private final String hwVariantId;
    @XmlElement(name = "name")
    private final String name;
    @XmlElement(name = "productId")
    private final String productId;
    // The wrapper yields one model-identifiers element holding one model-identifier child per
    // entry; for example, a list of two entries gives two children.
    @XmlElementWrapper(name = "model-identifiers")
    @XmlElement(name = "model-identifier")
    private final List<ModelIdentifierRepresentation> modelIdentifiers;
    @XmlElement(name = "lastModified")
    private final Long lastModified;

    protected HwVariantRepresentation() {
        //For JAXB
        hwVariantId = null;
        name = null;
        productId = null;
        modelIdentifiers = new ArrayList<>();
        lastModified = null;
    }

    public HwVariantRepresentation(String id, String name, String productId, 
            List<ModelIdentifierRepresentation> modelIdentifiers, Long lastModified) {
        this.hwVariantId = id;
        this.name = name;
        this.productId = productId;
        this.modelIdentifiers = modelIdentifiers;
        this.lastModified = lastModified;
    }

    public String getHwVariantId() {
        return hwVariantId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public List<ModelIdentifierRepresentation> getModelIdentifiers() {
        return modelIdentifiers;
    }
    
    public Long getLastModified() {
        return lastModified;
    }
    
    @Override
    public String toString() {
        return "HwVariantRepresentation [hwVariantId=" + hwVariantId + ", name=" + name
                + ", productId=" + productId + ", modelIdentifiers=" + modelIdentifiers
                + ", lastModified=" + lastModified + "]";
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(hwVariantId, lastModified, modelIdentifiers, name, productId);
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        
        HwVariantRepresentation vOther = (HwVariantRepresentation) pObj;
        return Objects.equals(hwVariantId, vOther.hwVariantId) && 
                Objects.equals(lastModified, vOther.lastModified) && 
                Objects.equals(modelIdentifiers, vOther.modelIdentifiers) && 
                Objects.equals(name, vOther.name) && 
                Objects.equals(productId, vOther.productId);
    }
}
