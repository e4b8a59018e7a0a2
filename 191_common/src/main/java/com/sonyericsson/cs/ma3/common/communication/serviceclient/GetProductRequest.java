package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataGetProductKey;

/**
 * Asks for products.
 */
public class GetProductRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The keys of the products. */
    private final DataGetProductKey[] aProductKeys;

    /**
     * Creates the request.
     *
     * @param pProductKeys the keys of the products
     */
    public GetProductRequest(DataGetProductKey[] pProductKeys) {
        aProductKeys = pProductKeys;
    }

    /**
     * Gets the keys of the products.
     *
     * @return the keys of the products
     */
    public DataGetProductKey[] getProductKeys() {
        return aProductKeys;
    }
}
