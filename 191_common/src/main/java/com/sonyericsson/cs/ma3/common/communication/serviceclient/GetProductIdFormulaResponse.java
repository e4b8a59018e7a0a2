package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;

/**
 * Response to a {@link GetProductIdFormulaRequest}.
 */
public class GetProductIdFormulaResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The product identification formulas. */
    private final DataProdIdentificationFormula[] aFormulas;

    /**
     * Creates the response.
     *
     * @param pFormulas the product identification formulas
     */
    public GetProductIdFormulaResponse(DataProdIdentificationFormula[] pFormulas) {
        aFormulas = pFormulas;
    }

    /**
     * Gets the product identification formulas.
     *
     * @return the product identification formulas
     */
    public DataProdIdentificationFormula[] getFormulas() {
        return aFormulas;
    }
}
