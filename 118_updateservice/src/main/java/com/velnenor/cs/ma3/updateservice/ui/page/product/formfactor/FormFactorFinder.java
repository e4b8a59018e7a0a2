package com.velnenor.cs.ma3.updateservice.ui.page.product.formfactor;

import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.fc.domain.product.Product;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for creating a set of FormFactors from a list of Products.
 * 
 */
public class FormFactorFinder {

    // private constructor, don't allow this class to be instantiated
    private FormFactorFinder() {
    }

    /**
     * Creates a set of FormFactors which at least one Product belong to.
     * @param aProducts the Products to search
     * @return the form factors
     */
    public static Set<FormFactor> getFormFactors(List<Product> aProducts) {
        // The set keeps each form factor once, so the contains check below only skips a duplicate
        // add. A null form factor from a product is kept as one null entry. Iteration order of the
        // result is not defined.
        Set<FormFactor> vFormFactors = new HashSet<FormFactor>();
        for (Product lProduct : aProducts) {
            FormFactor lFormFactor = lProduct.getFormFactor();
            if (!vFormFactors.contains(lFormFactor)) {
                vFormFactors.add(lFormFactor);
            }
        }
        return vFormFactors;
    }
}
