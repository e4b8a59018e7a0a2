/*
 * Describes a mutable store of products, hardware variants, models and end-of-support model
 * identifiers, with a storage version and last-modified string. Entries are looked up by id or by
 * a related entry, added through varargs overloads and removed singly with a boolean result.
 */
package com.velnenor.cs.ma.client.api.product;

import com.velnenor.cs.ma.client.api.StorageVersion;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.List;
import java.util.Set;

public interface ProductContainer {

    public StorageVersion getStorageVersion();

    public String getLastModified();

    public List<Product> getProducts();

    public List<HardwareVariant> getHardwareVariants();

    public List<Model> getModels();

    List<ModelIdentifier> getEndOfSupportModelIdentifiers();

    ModelIdentifier[] convertLegacyEndOfSupportModelNumbersToModelIdentifiers();

    Model getModel(String pModelId);

    Product getProduct(String pProductId);

    /**
     * The three getProduct overloads resolve by static argument type, so a bare null argument is
     * ambiguous and does not compile; the same holds for add and remove.
     */
    Product getProduct(Model pModel);

    HardwareVariant getHardwareVariant(Model pModel);

    HardwareVariant getHardwareVariant(String pHardwareVariantId);

    Product getProduct(HardwareVariant pHardwareVariant);

    void add(Product... pProducts);

    void add(HardwareVariant... pHardwareVariants);

    void add(Model... pModels);

    void add(ModelIdentifier... pModelIdentifiers);

    void setLastModified(String pLastModified);

    public boolean remove(Product pProduct);

    public boolean remove(HardwareVariant pHWVariant);

    public boolean remove(Model pModel);

    public Set<Model> getModels(Product pProduct);

    public Set<ModelIdentifier> getModelIdentifiers(Model pModel);

    boolean isValid();

    boolean isEmpty();
}
