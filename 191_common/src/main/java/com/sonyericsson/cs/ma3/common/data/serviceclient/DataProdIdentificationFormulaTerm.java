package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A term of a product identification formula: identifier categories, each possibly negated.
 * {@link #aCategories} and {@link #aNot} are parallel arrays.
 */
public class DataProdIdentificationFormulaTerm implements Serializable {

    private static final long serialVersionUID = 1L;

    /** When the term was last updated on the server. */
    public long aLastUpdated;

    /** The identifier categories of the term. */
    public String[] aCategories;

    /** For each category, if it is negated. */
    public boolean[] aNot;

    /** The priority of the term. */
    public int aPriority;

    /**
     * Creates a term.
     *
     * @param pLastUpdated when the term was last updated on the server
     * @param pCategories the identifier categories of the term
     * @param pNot for each category, if it is negated
     * @param pPriority the priority of the term
     */
    public DataProdIdentificationFormulaTerm(long pLastUpdated, String[] pCategories, boolean[] pNot,
            int pPriority) {
        aLastUpdated = pLastUpdated;
        aCategories = pCategories;
        aNot = pNot;
        aPriority = pPriority;
    }
}
