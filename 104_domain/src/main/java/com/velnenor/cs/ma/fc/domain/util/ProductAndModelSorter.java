package com.velnenor.cs.ma.fc.domain.util;

import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.util.ProductMetadataServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.osgi.framework.BundleContext;

/**
 * Utility class for converting a list of Products to a sorted list of Model names
 * 
 */
public class ProductAndModelSorter {

    private ProductAndModelSorter() {
    }

    /**
     * Creates a sorted list of ModelNames from a list of Products.
     * <p>
     * Product instances with a Legacy product ID is excluded from the sorted model name list
     * 
     * @param pProducts Products to fetch from
     * @param pBundleContext To fetch service providers from
     * @return A list of ModelNames from the Products
     */
    public static List<ModelName> toSortedModelNameList(List<Product> pProducts,
            BundleContext pBundleContext) {

        ProductMetadataServiceUtil lUtil = new ProductMetadataServiceUtil(pBundleContext);
        List<ModelName> lModelNames = new ArrayList<ModelName>();
        for (Product lItem : pProducts) {

            // Only products whose legacy product ID is -1 contribute models; all others are
            // skipped.
            if (lItem.getMetadata().getLegacyProductId() == -1) {
                // Unchecked double cast through the raw Set type to view the result as a Set of
                // Model.
                Set<Model> lModels = (Set<Model>) (Set) lUtil.getModels(lItem);
                for (Model lModel : lModels) {
                    lModelNames.add(lModel.getName());
                }
            }
        }
        // Natural ordering of ModelName; duplicate names from different products are kept.
        Collections.sort(lModelNames);
        return lModelNames;
    }

}
