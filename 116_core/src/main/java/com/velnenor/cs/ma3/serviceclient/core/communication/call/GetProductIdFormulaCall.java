/*
 * Requests the product identification formulas with a request that takes no parameters. It keeps
 * the array from a GetProductIdFormulaResponse for getFormulas.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetProductIdFormulaRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetProductIdFormulaResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;

/**
 * Instantiate the GetProductIdFormulaCall Call.
 */
public class GetProductIdFormulaCall extends ServerCall_ServiceClient {
    private DataProdIdentificationFormula[] aFormulas;

    /**
     * Instantiates a new GetProductIdFormulaCall
     */
    public GetProductIdFormulaCall() {
    }

    @Override
    public ClientRequest getRequest() {
        return new GetProductIdFormulaRequest();
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof GetProductIdFormulaResponse) {
            GetProductIdFormulaResponse aResponse = (GetProductIdFormulaResponse)response;
            // Stored exactly as the response returns it, with no copy or null check.
            aFormulas = aResponse.getFormulas();
            return null;
        }

        return handleWrongResponse(response);
    }

    /**
     * Gets the formulas
     *
     * @return the formulas
     */
    public DataProdIdentificationFormula[] getFormulas() {
        // Null until a GetProductIdFormulaResponse has been handled. The stored array itself is
        // returned, so changes to its elements are seen by later callers.
        return aFormulas;
    }
}
