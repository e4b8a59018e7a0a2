/*
 * Describes a product model for XML: its id, name, the id of its hardware variant, a wrapped alias
 * list, a last-modified value and an end-of-support flag. A model points to its hardware variant
 * by aHwVariantId, just as HwVariantRepresentation points to its product by productId. The flat
 * lists in ProductInfoRepresentation are therefore linked by id strings rather than by nesting.
 * The JAXB constructor starts with an empty alias list, while the public constructor stores
 * whatever list it receives.
 */
package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@XmlRootElement(name = "model")
@XmlType(propOrder = {"aModelId", "aName", "aHwVariantId", "aAliases", "aLastModified", "isModelEos"})
public class ModelRepresentation {

    @XmlElement(name = "Id")
    private final String aModelId;
    @XmlElement(name = "name")
    private final String aName;
    @XmlElement(name = "hwVariantId")
    private final String aHwVariantId;
    @XmlElementWrapper(name = "aliases")
    @XmlElement(name = "alias")
    private final List<String> aAliases;
    @XmlElement(name = "lastModified")
    private final Long aLastModified;
    // This is a Boolean rather than a boolean, so the flag can be absent: a null value is left out
    // of the XML instead of being written as false.
    @XmlElement(name = "isModelEOS")
    private final Boolean isModelEos;

    protected ModelRepresentation() {
        //For JAXB
        aModelId = null;
        aName = null;
        aHwVariantId = null;
        aAliases = new ArrayList<>();
        aLastModified = null;
        isModelEos = null;
    }

    public ModelRepresentation(String pModelId, String pName, String pHwVariantId,
            List<String> pAliases, Long pLastModified, Boolean isModelEos) {
        aModelId = pModelId;
        aName = pName;
        aHwVariantId = pHwVariantId;
        aAliases = pAliases;
        aLastModified = pLastModified;
        this.isModelEos = isModelEos;
    }

    public String getModelId() {
        return aModelId;
    }

    public String getName() {
        return aName;
    }

    public String getHwVariantId() {
        return aHwVariantId;
    }

    public List<String> getAliases() {
        return aAliases;
    }

    public Long getLastModified() {
        return aLastModified;
    }

    // Returns null when the flag was never supplied, so callers should not unbox the result
    // directly.
    public Boolean isEos() {
        return isModelEos;
    }

    @Override
    public int hashCode() {
        return Objects.hash(aAliases, aHwVariantId, aLastModified, aModelId, aName, isModelEos);
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }

        ModelRepresentation vOther = (ModelRepresentation) pObj;
        return Objects.equals(aAliases, vOther.aAliases) && Objects.equals(aHwVariantId, vOther.aHwVariantId) && 
                Objects.equals(aLastModified, vOther.aLastModified) && Objects.equals(aModelId, vOther.aModelId) && 
                Objects.equals(aName, vOther.aName) && isModelEos == vOther.isModelEos;
    }
}
