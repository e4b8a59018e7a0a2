/*
 * Builds a ServiceProductMatcher from a product identification formula and a set of identifiers.
 * Each formula term becomes a list of IdentifierMatcher, one per category in the term, each
 * holding every identifier value of that category and the negation flag at the same index. The
 * nested lists and the formula name go to ServiceProductMatcherImpl.
 */
package com.velnenor.cs.ma.fc.domain.service.match;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormulaTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for creating service product matchers.
 */
public class ServiceProductMatcherFactory {

    private ServiceProductMatcherFactory() {
        // private constructor
    }

    /**
     * Creates a service product matcher based on a formula
     *
     * @param formula the formula used
     * @param idents the identifiers to use
     * @return matcher
     */
    public static ServiceProductMatcher createMatcher(DataProdIdentificationFormula formula, DataIdentifier[] idents) {
        List<List<IdentifierMatcher>> terms = new ArrayList<>();
        for (DataProdIdentificationFormulaTerm term : formula.aTerms) {
            List<IdentifierMatcher> matchers = new ArrayList<>(term.aCategories.length);
            for (int i = 0; i < term.aCategories.length; i++) {
                String category = term.aCategories[i];
                // aNot is read at the same index as aCategories, so it must be at least as long or
                // this throws.
                boolean not = term.aNot[i];

                List<String> values = getIdentifierValues(category, idents);
                IdentifierMatcher m = new IdentifierMatcher(category, values, not);
                matchers.add(m);
            }
            terms.add(matchers);
        }
        return new ServiceProductMatcherImpl(terms, formula.aName);
    }

    /**
     * Keeps identifier order and duplicates, and gives an empty list when nothing matches; for
     * category X over (X,a), (Y,b), (X,c) the result is [a, c].
     */
    static List<String> getIdentifierValues(String category, DataIdentifier[] idents) {
        ArrayList<String> values = new ArrayList<>();
        for (DataIdentifier i : idents) {
            if (i.getCategory().equals(category)) {
                values.add(i.getValue());
            }
        }
        return values;
    }
}
