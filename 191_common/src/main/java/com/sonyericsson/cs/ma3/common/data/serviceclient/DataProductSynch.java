package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The synchronization data of a product: which version of the product to have locally, and the
 * synchronization result of its icon.
 */
public class DataProductSynch implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the product. */
    public long aId;

    /** The version number of the product. */
    public long aProductVersionNumber;

    /** When the product was last updated on the server. */
    public long aProductLastUpdated;

    /** The synchronization result of the icon of the product, may be <code>null</code>. */
    public DataIconSynchResult aIconSynch;

    /**
     * Creates the synchronization data of a product.
     *
     * @param pId the server id of the product
     * @param pProductVersionNumber the version number of the product
     * @param pProductLastUpdated when the product was last updated on the server
     * @param pIconSynch the synchronization result of the icon, may be <code>null</code>
     */
    public DataProductSynch(long pId, long pProductVersionNumber, long pProductLastUpdated,
            DataIconSynchResult pIconSynch) {
        aId = pId;
        aProductVersionNumber = pProductVersionNumber;
        aProductLastUpdated = pProductLastUpdated;
        aIconSynch = pIconSynch;
    }
}
