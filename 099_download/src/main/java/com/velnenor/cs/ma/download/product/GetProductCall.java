/*
 * A product request for a fixed set of keys: the constructor builds the request once, and
 * handleResponse stores the returned products. A successful response gives null, and a response of
 * any other type goes to the inherited wrong-response handling.
 */
package com.velnenor.cs.ma.download.product;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetProductRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetProductResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataGetProductKey;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProduct;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

/**
 * Call to get products
 */
class GetProductCall extends ServerCall_ServiceClient {

    private final DataGetProductKey[] aProductKeys;

    private final ClientRequest aRequest;

    /**
     * Remains null until a GetProductResponse has been handled, so getProducts gives null before
     * that.
     */
    private DataProduct[] aSynchProducts;

    /**
     * @param pProducts
     *            products to get
     */
    GetProductCall(final DataGetProductKey[] pProducts) {
        aProductKeys = pProducts;
        aRequest = new GetProductRequest(aProductKeys);
    }

    public ClientRequest getRequest() {
        return aRequest;
    }

    @Override
    public String handleResponse(final ServerResponse pResponse) {
        if (pResponse instanceof GetProductResponse) {
            GetProductResponse response = (GetProductResponse) pResponse;

            aSynchProducts = response.getProducts();
            // Null signals success to callers that check the returned error string.
            return null;
        } else {
            return handleWrongResponse(pResponse);
        }
    }

    /**
     * @return the products
     */
    DataProduct[] getProducts() {
        return aSynchProducts;
    }

    /**
     * getter for the number of products to retrieve
     * 
     * @return the number of products to retrieve
     */
    int getNbrOfProductsToRetrieve() {
        // Counts the keys that were requested, not the products that came back.
        return aProductKeys.length;
    }

}
