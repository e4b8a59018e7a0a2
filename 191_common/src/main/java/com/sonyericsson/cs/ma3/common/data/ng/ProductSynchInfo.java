package com.sonyericsson.cs.ma3.common.data.ng;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIconSynchResult;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProductSynch;

/**
 * The synchronization data of a product as distributed in the generated storage.
 */
public class ProductSynchInfo extends DataProductSynch {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the synchronization data of a product.
     *
     * @param pId the server id of the product
     * @param pProductVersionNumber the version number of the product
     * @param pProductLastUpdated when the product was last updated on the server
     * @param pIconSynch the synchronization result of the icon, may be <code>null</code>
     */
    public ProductSynchInfo(long pId, long pProductVersionNumber, long pProductLastUpdated,
            DataIconSynchResult pIconSynch) {
        super(pId, pProductVersionNumber, pProductLastUpdated, pIconSynch);
    }
}
