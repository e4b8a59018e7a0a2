/*
 * Top-level product catalog document: the root element in the schema namespace, bundling four flat
 * lists of products, hardware variants, models and end-of-support model identifiers. Entries refer
 * to each other by id strings: ModelRepresentation names its hardware variant and
 * HwVariantRepresentation names its product. The JAXB constructor supplies four empty lists to
 * fill. The public constructors store the given lists without copying them. Elements are written
 * in the propOrder sequence: products, hwvariants, models, then end-of-support.
 */
package com.velnenor.cs.ess.dist.representation.product.v2;

import com.velnenor.cs.ess.dist.representation.Representation;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@XmlRootElement(name = "product-list", namespace="http://catalog.example/schemas")
@XmlType(propOrder = {"products", "hwVariants", "models", "modelIdentifiers"})
public class ProductInfoRepresentation extends Representation {

    @XmlElementWrapper(name = "products")
    @XmlElement(name = "product")
    private final List<ProductRepresentation> products;
    @XmlElementWrapper(name = "models")
    @XmlElement(name = "model")
    private final List<ModelRepresentation> models;
    @XmlElementWrapper(name = "hwvariants")
    @XmlElement(name = "hwvariant")
    private final List<HwVariantRepresentation> hwVariants;
    // The end-of-support wrapper reuses the model-identifier element name that also appears inside
    // each hardware variant.
    @XmlElementWrapper(name = "end-of-support")
    @XmlElement(name = "model-identifier")
    private final List<ModelIdentifierRepresentation> modelIdentifiers;

    protected ProductInfoRepresentation() {
        //For JAXB
        products = new ArrayList<>();
        models = new ArrayList<>();
        hwVariants = new ArrayList<>();
        modelIdentifiers = new ArrayList<>();
    }

    // Three-argument form for callers without end-of-support data; it leaves modelIdentifiers
    // null, so getModelIdentifiers returns null rather than an empty list.
    public ProductInfoRepresentation(List<ProductRepresentation> products,
            List<ModelRepresentation> models, List<HwVariantRepresentation> hwVariants) {
        this(products, models, hwVariants, null);
    }
    
    public ProductInfoRepresentation(List<ProductRepresentation> products,
            List<ModelRepresentation> models, List<HwVariantRepresentation> hwVariants,
            List<ModelIdentifierRepresentation> modelIdentifiers) {
        this.products = products;
        this.models = models;
        this.hwVariants = hwVariants;
        this.modelIdentifiers = modelIdentifiers;
    }

    public List<ProductRepresentation> getProducts() {
        return products;
    }

    public List<ModelRepresentation> getModels() {
        return models;
    }

    public List<HwVariantRepresentation> getHwVariants() {
        return hwVariants;
    }
    
    public List<ModelIdentifierRepresentation> getModelIdentifiers() {
        return modelIdentifiers;
    }

    // Hash and equality use only products, models and hardware variants, so two documents that
    // differ only in their end-of-support identifiers are equal.
    @Override
    public int hashCode() {
        return Objects.hash(hwVariants, models, products);
    }
    
    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }

        ProductInfoRepresentation vOther = (ProductInfoRepresentation) pObj;
        return Objects.equals(hwVariants, vOther.hwVariants) && Objects.equals(models, vOther.models) && 
                Objects.equals(products, vOther.products);
    }
}
