package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProduct;

/**
 * Response to a {@link GetProductRequest}.
 */
public class GetProductResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The products. */
    private final DataProduct[] aProducts;

    /**
     * Creates the response.
     *
     * @param pProducts the products
     */
    public GetProductResponse(DataProduct[] pProducts) {
        aProducts = pProducts;
    }

    /**
     * Gets the products.
     *
     * @return the products
     */
    public DataProduct[] getProducts() {
        return aProducts;
    }
}
