package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A product identification formula: decides from the identifiers of a device if a service is for
 * the product. The formula is a list of terms.
 */
public class DataProdIdentificationFormula implements Serializable {

    private static final long serialVersionUID = 1L;

    /** When the formula was last updated on the server. */
    public long aLastUpdated;

    /** The server id of the formula. */
    public long aId;

    /** The name of the formula. */
    public String aName;

    /** The formula in its logical form. */
    public String aLogicalFormula;

    /** The formula as text. */
    public String aTextFormula;

    /** The terms of the formula. */
    public DataProdIdentificationFormulaTerm[] aTerms;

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
    public DataProdIdentificationFormula(long pLastUpdated, long pId, String pName,
            String pLogicalFormula, String pTextFormula, DataProdIdentificationFormulaTerm[] pTerms) {
        aLastUpdated = pLastUpdated;
        aId = pId;
        aName = pName;
        aLogicalFormula = pLogicalFormula;
        aTextFormula = pTextFormula;
        aTerms = pTerms;
    }
}
