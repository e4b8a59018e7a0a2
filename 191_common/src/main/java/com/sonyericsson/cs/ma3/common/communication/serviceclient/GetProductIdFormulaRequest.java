package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for the product identification formulas.
 */
public class GetProductIdFormulaRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the request.
     */
    public GetProductIdFormulaRequest() {
        // Nothing to do
    }
}
