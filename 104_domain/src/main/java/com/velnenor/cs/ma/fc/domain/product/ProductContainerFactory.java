/*
 * Builds ProductContainer instances at storage version 1.2, either empty, from ECS
 * representations, as a subset selected by model ids, or by migrating an existing container. Each
 * path starts from a fresh empty container and relies on its add methods, which skip entries equal
 * to ones already present. The migration methods rebuild products through ProductFactory, so
 * internal update platform keys are computed again, while the source models and variants are
 * reused.
 */
package com.velnenor.cs.ma.fc.domain.product;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;
import com.velnenor.swup.ecs.communication.api.product.ECSModel;
import com.velnenor.swup.ecs.communication.api.product.ECSProduct;

import java.util.List;
import java.util.Set;

public class ProductContainerFactory
{
    /**
     * The storage version stamped on every container made by these factory methods.
     */
    public static final String CURRENT_VERSION = "1.2";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public static ProductContainer createProductContainer()
    {
        return new ProductContainerImpl(CURRENT_VERSION);
    }

    public static ProductContainer createProductContainer(final String pLastModified,
                                                          final List<ECSProduct> pProductRepresentations,
                                                          final List<ECSModel> pModelRepresentations,
                                                          final List<ECSHardwareVariant> pHwVariantRepresentations,
                                                          final List<ModelIdentifier> pEndOfSupportModelIdentifiers)
    {
        ProductContainer vProductContainer = createProductContainer();

        // Entries are added in order: products, models, variants, then end-of-support identifiers.
        // Duplicates within the input lists are kept once.
        pProductRepresentations.forEach(product -> vProductContainer.add(ProductFactory.createProduct(product)));

        pModelRepresentations.forEach(model -> vProductContainer.add(ProductFactory.createModel(model)));

        pHwVariantRepresentations.forEach(hwv -> vProductContainer.add(ProductFactory.createHardwareVariant(hwv)));

        // The list is copied into an array of matching size for the varargs add.
        vProductContainer.add(pEndOfSupportModelIdentifiers.toArray(new ModelIdentifier[pEndOfSupportModelIdentifiers
                                                                                                .size()]));
        // An empty string leaves the last-modified value unset, that is null. The string must not
        // be null, since isEmpty is called on it.
        if (!pLastModified.isEmpty())
        {
            vProductContainer.setLastModified(pLastModified);
        }

        return vProductContainer;
    }

    public static ProductContainer createProductContainerFromModelIds(final ProductContainer pProductContainer,
                                                                      final Set<String> pModelIds)
    {
        ProductContainer vNewProductContainer = ProductContainerFactory.createProductContainer();
        // For each id, the chain model, hardware variant, product must resolve in the source
        // container. If any link is missing, the id is logged at info level and skipped, so
        // nothing partial is added. For example, a model whose variant points at an absent product
        // contributes neither the model nor the variant.
        for (String vModelId : pModelIds)
        {
            Model vModel = pProductContainer.getModel(vModelId);
            if (vModel == null)
            {
                aLogger.info(String.format("Failed to get model with id %s in local product container", vModelId));
                continue;
            }
            HardwareVariant vHardwareVariant = pProductContainer.getHardwareVariant(vModel.getHwVariantId());
            if (vHardwareVariant == null)
            {
                aLogger.info(String.format("Failed to get HardwareVariant with id %s in local product container",
                                           vModel.getHwVariantId()));
                continue;
            }
            Product vProduct = pProductContainer.getProduct(vHardwareVariant.getProductId());
            if (vProduct == null)
            {
                aLogger.info(String.format("Failed to get Product with id %s in local product container",
                                           vHardwareVariant.getProductId()));
                continue;
            }
            // A product or variant reached from several models is added only once, because add
            // skips equal entries.
            vNewProductContainer.add(vModel);
            vNewProductContainer.add(vHardwareVariant);
            vNewProductContainer.add(vProduct);
        }
        return vNewProductContainer;
    }

    /**
     * Rebuilds each product so its internal update platform key is derived again from its platform
     * key; models and variants are shared, not copied, and the end-of-support identifiers and the
     * last-modified value are kept.
     */
    public static ProductContainer patchWithInternalUpdatePlatform(final ProductContainer pProductContainer)
    {
        ProductContainer vContainer = createProductContainer();
        // Models and variants are added as the same instances, so later changes to them show in
        // both containers.
        pProductContainer.getModels().forEach(model -> vContainer.add(model));
        pProductContainer.getHardwareVariants().forEach(variant -> vContainer.add(variant));
        pProductContainer.getProducts().forEach(product -> vContainer.add(ProductFactory.createProduct(product)));
        vContainer.add(pProductContainer.getEndOfSupportModelIdentifiers().toArray(new ModelIdentifier[0]));
        // The value is copied even when null, unlike the full factory method, which skips an empty
        // value.
        vContainer.setLastModified(pProductContainer.getLastModified());

        return vContainer;
    }

    /**
     * Updates the model identifiers of the source hardware variants in place before adding them,
     * and moves legacy end-of-support entries into the identifier list beside the ones it holds;
     * the last-modified value is kept.
     */
    public static ProductContainer modelNumberToIdentifier(final ProductContainer pProductContainer)
    {
        ProductContainer vContainer = createProductContainer();
        pProductContainer.getModels().forEach(model -> vContainer.add(model));
        pProductContainer.getHardwareVariants().forEach(vHwVariant -> {
            vHwVariant.updateModelIdentifier();
            vContainer.add(vHwVariant);
        });
        pProductContainer.getProducts().forEach(product -> vContainer.add(ProductFactory.createProduct(product)));
        // Legacy entries go in first, then the current identifiers; an identifier found in both
        // lists is kept once.
        vContainer.add(pProductContainer.convertLegacyEndOfSupportModelNumbersToModelIdentifiers());
        vContainer.add(pProductContainer.getEndOfSupportModelIdentifiers().toArray(new ModelIdentifier[0]));
        vContainer.setLastModified(pProductContainer.getLastModified());

        return vContainer;
    }
}
