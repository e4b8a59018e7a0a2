/*
 * Answers model and product lookups by delegating to the product container of the storage that the
 * Activator's tracker last supplied, and those lookups return null while no storage is set.
 * Instructions and device images come instead from a UIResourceUtil built from the bundle context
 * and keyed by the product's metadata id, so they do not depend on the storage. The current
 * product repository is a separate value that callers set and read back.
 */
package com.velnenor.swup.ma.client.product.metadata.service;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.ProductMetadataService;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.util.UIResourceUtil;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.BundleContext;

/**
 * The ProductMetadataServiceImpl class is an implementation of the {@link ProductMetadataService}
 * interface. It presents an implementation of product metadata & image service.
 */
public class ProductMetadataServiceImpl implements ProductMetadataService {

    /**
     * Written from the tracker callbacks; it is null until a storage arrives and again after the
     * last one leaves, and every model and product lookup reads it through getProductStorage.
     */
    private ProductStorage aProductStorage;

    private UIResourceUtil aUIResourceUtil;

    /**
     * Stays null until setCurrentProductRepository is called.
     */
    private volatile ProductRepository aCurrentProductRepository;

    /**
     * Constructor for ProductMetadataServiceImpl.
     * 
     * @param aContext the {@link BundleContext} for this class.
     */
    public ProductMetadataServiceImpl(BundleContext aContext) {
        aUIResourceUtil = new UIResourceUtil(aContext);
    }

    @Override
    public Map<InstructionState, List<String>> getInstructions(Product product) {
        // Expects a product with metadata, and looks the instruction lists up by its Ess product
        // id.
        return aUIResourceUtil.getInstructions(product.getMetadata().getEssProductId());
    }

    public HardwareVariant getHardwareVariant(Model model) {
        // Null here means no storage is tracked, not that the model has no variant.
        if (getProductStorage() != null) {
            return getProductStorage().getProductContainer().getHardwareVariant(model);
        } else {
            return null;
        }
    }

    @Override
    public byte[] getImageBytes(Product product, Model model) {
        // A null model is accepted and passed on as a null model id.
        return aUIResourceUtil.getDeviceImageFromProductIdAndModel(product.getMetadata()
            .getEssProductId(), model != null ? model.getModelId() : null, true);
    }

    public List<Model> getModelByAlias(String modelAlias) {
        List<Model> models = new ArrayList<Model>();

        // Callers can tell the outcomes apart: null when no storage is tracked, an empty list when
        // no alias matches.
        if (getProductStorage() == null)
            return null;

        for (Model model : getProductStorage().getProductContainer().getModels()) {
            // Matching is exact and case-sensitive, and a model is added once per matching alias,
            // so a model listing aliases X and X, queried with X, appears twice.
            for (String alias : model.getAliases()) {
                if (alias.equals(modelAlias)) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    public Model getModelByID(String modelID) {
        if (getProductStorage() == null)
            return null;

        return getProductStorage().getProductContainer().getModel(modelID);
    }

    public Set<ModelIdentifier> getModelNumbers(Model model) {
        if (getProductStorage() != null) {
            return getProductStorage().getProductContainer().getModelIdentifiers(model);
        } else {
            return null;
        }
    }

    public Set<Model> getModels(Product product) {
        if (getProductStorage() != null) {
            return getProductStorage().getProductContainer().getModels(product);
        } else {
            return null;
        }
    }

    public Product getProductByModel(Model model) {
        if (getProductStorage() == null)
            return null;

        return getProductStorage().getProductContainer().getProduct(model);
    }

    @SuppressWarnings("hiding")
    public void setProductStorage(ProductStorage aProductStorage) {
        this.aProductStorage = aProductStorage;
    }

    @Override
    public ProductRepository getCurrentProductRepository() {
        return aCurrentProductRepository;
    }

    @Override
    public void setCurrentProductRepository(ProductRepository pRepository) {
        // The field is volatile, so a repository set on one thread is visible to readers on
        // another; nothing in this class clears it.
        aCurrentProductRepository = pRepository;
    }

    private ProductStorage getProductStorage() {
        return aProductStorage;
    }

}
