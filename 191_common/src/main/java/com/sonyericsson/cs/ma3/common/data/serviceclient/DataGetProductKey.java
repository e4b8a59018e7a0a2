package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The key to get a product from the server: the product and its version.
 */
public class DataGetProductKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the product. */
    public long aId;

    /** The version number of the product. */
    public long aProductVersionNumber;

    /**
     * Creates a key.
     *
     * @param pId the server id of the product
     * @param pProductVersionNumber the version number of the product
     */
    public DataGetProductKey(long pId, long pProductVersionNumber) {
        aId = pId;
        aProductVersionNumber = pProductVersionNumber;
    }
}
