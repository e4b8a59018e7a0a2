package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProductSynch;

/**
 * Response to a {@link GetProductSynchListRequest}.
 */
public class GetProductSynchListResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The product synchronization data. */
    private final DataProductSynch[] aSynchProducts;

    /**
     * Creates the response.
     *
     * @param pSynchProducts the product synchronization data
     */
    public GetProductSynchListResponse(DataProductSynch[] pSynchProducts) {
        aSynchProducts = pSynchProducts;
    }

    /**
     * Gets the product synchronization data.
     *
     * @return the product synchronization data
     */
    public DataProductSynch[] getSynchProducts() {
        return aSynchProducts;
    }
}
