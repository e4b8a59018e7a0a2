package com.velnenor.swup.ma.client.product.metadata.service;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.ProductMetadataService;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.util.UIResourceUtil;
import com.velnenor.cs.ma.domain.device.ModelNumber;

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
     * Stays null until setProductStorage is called; every lookup below checks for that and returns
     * null instead of throwing.
     */
    private ProductStorage aProductStorage;

    private UIResourceUtil aUIResourceUtil;

    /**
     * Constructor for ProductMetadataServiceImpl.
     * 
     * @param aContext the {@link BundleContext} for this class.
     */
    public ProductMetadataServiceImpl(BundleContext aContext) {
        // Instructions and images come from this helper, not from the product storage, so they
        // work before storage is set.
        aUIResourceUtil = new UIResourceUtil(aContext);
    }

    @Override
    public Map<InstructionState, List<String>> getInstructions(Product product) {
        // Throws if product or its metadata is null; only the ESS product id is used.
        return aUIResourceUtil.getInstructions(product.getMetadata().getEssProductId());
    }

    @Override
    public HardwareVariant getHardwareVariant(Model model) {
        if (getProductStorage() != null) {
            return getProductStorage().getProductContainer().getHardwareVariant(model);
        } else {
            return null;
        }
    }

    @Override
    public byte[] getImageBytes(Product product, Model model) {
        // A null model is passed on as a null model id, so the lookup then rests on the product id
        // alone.
        return aUIResourceUtil.getDeviceImageFromProductIdAndModel(product.getMetadata()
            .getEssProductId(), model != null ? model.getModelId() : null, true);
    }

    @Override
    public List<Model> getModelByAlias(String modelAlias) {
        // The list is built before the storage check, but a missing storage still yields null, not
        // an empty list.
        List<Model> models = new ArrayList<Model>();

        if (getProductStorage() == null)
            return null;

        for (Model model : getProductStorage().getProductContainer().getModels()) {
            for (String alias : model.getAliases()) {
                // A model matching the alias more than once is added once per matching alias, so
                // duplicates can appear.
                if (alias.equals(modelAlias)) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    @Override
    public Model getModelByID(String modelID) {
        if (getProductStorage() == null)
            return null;

        return getProductStorage().getProductContainer().getModel(modelID);
    }

    @Override
    public Set<ModelNumber> getModelNumbers(Model model) {
        if (getProductStorage() != null) {
            return getProductStorage().getProductContainer().getModelNumbers(model);
        } else {
            return null;
        }
    }

    @Override
    public Set<Model> getModels(Product product) {
        if (getProductStorage() != null) {
            return getProductStorage().getProductContainer().getModels(product);
        } else {
            return null;
        }
    }

    @Override
    public Product getProductByModel(Model model) {
        if (getProductStorage() == null)
            return null;

        return getProductStorage().getProductContainer().getProduct(model);
    }

    @Override
    @SuppressWarnings("hiding")
    public void setProductStorage(ProductStorage aProductStorage) {
        // May be set to null again, which makes the lookups return null.
        this.aProductStorage = aProductStorage;
    }

    private ProductStorage getProductStorage() {
        return aProductStorage;
    }

}
