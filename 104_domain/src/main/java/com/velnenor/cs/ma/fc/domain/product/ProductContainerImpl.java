/*
 * Stores products, hardware variants, models and end-of-support model identifiers in lists, and
 * resolves the links between them by linear search on ids. A model names its variant by id, and a
 * variant names its product by the product metadata's ESS id. Lists are created lazily by their
 * getters, so code in the class reads them through the getters rather than the fields, except in
 * isEmpty. Each add method skips elements already contained by equals, and each remove method
 * drops the first equal element.
 */
package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.ma.client.api.StorageVersion;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductContainerImpl implements ProductContainer
{
    /**
     * Defaults to an empty version string when the no-argument constructor is used; the other
     * constructors replace it.
     */
    private StorageVersion aStorageVersion = new StorageVersion("");
    private String aLastModified;
    private List<Product> aProducts;
    private List<HardwareVariant> aHardwareVariants;
    private List<Model> aModels;
    /**
     * Legacy end-of-support entries, kept apart from the current identifiers and exposed only
     * through the conversion method.
     */
    private List<ModelIdentifier> aEOSModelNbrs;
    private List<ModelIdentifier> aEOSModelIdentifiers;

    public ProductContainerImpl()
    {
    }

    public ProductContainerImpl(String pVersion)
    {
        aStorageVersion = new StorageVersion(pVersion);
    }

    /**
     * The given lists are stored as references, so adds and removes through this container change
     * the caller's lists. A null list is replaced by an empty one on first access. No legacy list
     * is taken here.
     */
    public ProductContainerImpl(final StorageVersion pVersion,
                                final String pLastModified,
                                final List<Product> pProducts,
                                final List<HardwareVariant> pHardwareVariants,
                                final List<Model> pModels,
                                final List<ModelIdentifier> pEndOfSupportModelIdentifiers)
    {
        aStorageVersion = pVersion;
        aLastModified = pLastModified;
        aProducts = pProducts;
        aHardwareVariants = pHardwareVariants;
        aModels = pModels;
        aEOSModelIdentifiers = pEndOfSupportModelIdentifiers;
    }

    public StorageVersion getStorageVersion()
    {
        return aStorageVersion;
    }

    public String getLastModified()
    {
        return aLastModified;
    }

    @Override
    public Product getProduct(final String pProductId)
    {
        // The first product whose ESS id equals the argument wins; null is returned when none
        // matches.
        for (Product vProduct : getProducts())
        {
            if (vProduct.getMetadata().getEssProductId().equals(pProductId))
            {
                return vProduct;
            }
        }
        return null;
    }

    @Override
    public List<Product> getProducts()
    {
        if (aProducts == null)
        {
            aProducts = new ArrayList<Product>();
        }
        return aProducts;
    }

    @Override
    public List<HardwareVariant> getHardwareVariants()
    {
        if (aHardwareVariants == null)
        {
            aHardwareVariants = new ArrayList<HardwareVariant>();
        }
        return aHardwareVariants;
    }

    @Override
    public List<Model> getModels()
    {
        if (aModels == null)
        {
            aModels = new ArrayList<Model>();
        }
        return aModels;
    }

    @Override
    public Model getModel(final String pModelId)
    {
        for (Model vModel : getModels())
        {
            if (vModel.getModelId().equals(pModelId))
            {
                return vModel;
            }
        }
        return null;
    }

    /**
     * Follows the model to its variant and the variant to its product, returning null when either
     * link is missing.
     */
    public Product getProduct(final Model pModel)
    {
        HardwareVariant vHardwareVariant = getHardwareVariant(pModel);
        if (vHardwareVariant == null)
        {
            return null;
        }
        return getProduct(vHardwareVariant);
    }

    @Override
    public HardwareVariant getHardwareVariant(final String pHardwareVariantId)
    {
        for (HardwareVariant vHardwareVariant : getHardwareVariants())
        {
            if (vHardwareVariant.getHardwareVariantId().equals(pHardwareVariantId))
            {
                return vHardwareVariant;
            }
        }
        return null;
    }

    public HardwareVariant getHardwareVariant(final Model pModel)
    {
        return getHardwareVariant(pModel.getHwVariantId());
    }

    public Product getProduct(final HardwareVariant pHardwareVariant)
    {
        for (Product vProduct : getProducts())
        {
            if (vProduct.getMetadata().getEssProductId().equals(pHardwareVariant.getProductId()))
            {
                return vProduct;
            }
        }
        return null;
    }

    @Override
    public void add(final Product... pProducts)
    {
        // Duplicates are judged by equals, both against stored elements and within the same call,
        // since each added element is seen by the next contains check.
        for (Product vProduct : pProducts)
        {
            if (!getProducts().contains(vProduct))
            {
                getProducts().add(vProduct);
            }
        }
    }

    @Override
    public void add(final HardwareVariant... pHardwareVariants)
    {
        for (HardwareVariant vHardwareVariant : pHardwareVariants)
        {
            if (!getHardwareVariants().contains(vHardwareVariant))
            {
                getHardwareVariants().add(vHardwareVariant);
            }
        }
    }

    @Override
    public void add(final Model... pModels)
    {
        for (Model vModel : pModels)
        {
            if (!getModels().contains(vModel))
            {
                getModels().add(vModel);
            }
        }
    }

    @Override
    public void add(final ModelIdentifier... pEOSModelIdentifiers)
    {
        for (ModelIdentifier vEOSModelIdentifier : pEOSModelIdentifiers)
        {
            if (!getEndOfSupportModelIdentifiers().contains(vEOSModelIdentifier))
            {
                getEndOfSupportModelIdentifiers().add(vEOSModelIdentifier);
            }
        }
    }

    @Override
    public void setLastModified(final String pLastModified)
    {
        aLastModified = pLastModified;
    }

    public boolean remove(final Product pProduct)
    {
        return getProducts().remove(pProduct);
    }

    public boolean remove(final HardwareVariant pHardwareVariant)
    {
        return getHardwareVariants().remove(pHardwareVariant);
    }

    public boolean remove(final Model pModel)
    {
        return getModels().remove(pModel);
    }

    public Set<Model> getModels(final Product pProduct)
    {
        Set<Model> vModels = new HashSet<Model>();
        // Models whose variant or product cannot be resolved are skipped. Matching is by ESS
        // product id, not by instance, so a product taken from another container still finds its
        // models.
        for (Model vModel : getModels())
        {
            Product vProduct = getProduct(vModel);
            if (vProduct == null)
            {
                continue;
            }
            if (pProduct.getMetadata().getEssProductId().equals(vProduct.getMetadata().getEssProductId()))
            {
                vModels.add(vModel);
            }
        }
        return vModels;
    }

    public Set<ModelIdentifier> getModelIdentifiers(final Model pModel)
    {
        // Returns a new set, so the variant's identifier list is not exposed; duplicates collapse
        // and no order is kept.
        Set<ModelIdentifier> vModelIdentifiers = new HashSet<ModelIdentifier>();
        HardwareVariant vHardwareVariant = getHardwareVariant(pModel);
        if (vHardwareVariant == null)
        {
            return vModelIdentifiers;
        }

        vModelIdentifiers.addAll(vHardwareVariant.getModelIdentifiers());
        return vModelIdentifiers;
    }

    public boolean isValid()
    {
        return true;
    }

    public boolean isEmpty()
    {
        // Only products, variants and models are checked, so a container holding just
        // end-of-support identifiers counts as empty. The fields are read directly, so the check
        // creates no lists.
        if ((aHardwareVariants == null || aHardwareVariants.isEmpty()) &&
                (aModels == null || aModels.isEmpty()) &&
                (aProducts == null || aProducts.isEmpty()))
        {
            return true;
        }
        return false;
    }

    public List<ModelIdentifier> getEndOfSupportModelIdentifiers()
    {
        if (aEOSModelIdentifiers == null)
        {
            aEOSModelIdentifiers = new ArrayList<ModelIdentifier>();
        }
        return aEOSModelIdentifiers;
    }

    @Override
    public ModelIdentifier[] convertLegacyEndOfSupportModelNumbersToModelIdentifiers()
    {
        // Returns an array copy of the legacy list, or an empty array when nothing was stored;
        // after this call the field is never null.
        if (aEOSModelNbrs == null)
        {
            aEOSModelNbrs = new ArrayList<ModelIdentifier>();
        }
        ModelIdentifier[] vLegacyIdentifiers = new ModelIdentifier[aEOSModelNbrs.size()];
        aEOSModelNbrs.toArray(vLegacyIdentifiers);
        return vLegacyIdentifiers;
    }
}
