package com.sonyericsson.cs.ma3.common.data.ng;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormulaTerm;

/**
 * A product identification formula as distributed in the static data of the generated storage.
 */
public class ProductIdentificationFormula extends DataProdIdentificationFormula {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a formula.
     *
     * @param pLastUpdated when the formula was last updated on the server
     * @param pId the server id of the formula
     * @param pName the name of the formula
     * @param pLogicalFormula the formula in its logical form
     * @param pTextFormula the formula as text
     * @param pTerms the terms of the formula
     */
    public ProductIdentificationFormula(long pLastUpdated, long pId, String pName,
            String pLogicalFormula, String pTextFormula, DataProdIdentificationFormulaTerm[] pTerms) {
        super(pLastUpdated, pId, pName, pLogicalFormula, pTextFormula, pTerms);
    }
}
