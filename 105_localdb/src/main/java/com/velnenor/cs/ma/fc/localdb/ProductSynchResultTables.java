package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProductSynch;

/**
 * Contains the tables returned from the database after a software synch call.
 * Creates the arrayList and sets them to empty tables.
 * Checks for errors.
 * 
 */
public class ProductSynchResultTables extends SynchResultTables {

    private final DataProductSynch aProductSynch;
    private boolean aSynchProduct;

    /**
     * Creates a new {@link ProductSynchResultTables}.
     * @param productSynch exemplar of product synch object.
     */
    public ProductSynchResultTables(DataProductSynch productSynch) {
        // The lists are created before use; without init, addIcon and the error count would throw
        // NullPointerException.
        super.init();
        aProductSynch = productSynch;
    }

    /**
     * @return exemplar to {@link #aProductSynch}
     */
    public DataProductSynch getProductSynch() {
        return aProductSynch;
    }

    /**
     * @see com.velnenor.cs.ma.fc.localdb.SynchResultTables#hasErrors()
     */
    @Override
    public boolean hasErrors() {
        // Only icon synch errors count; the synch flag has no effect on this result.
        if (this.numberOfIconSynchErrors() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the state of this object to the value of the specified boolean parameter.
     *  state : the state
     */
    public void setSynchProduct(boolean state) {
        aSynchProduct = state;
    }

    /**
     * Retrieves whether the product needs to be synched.
     *
     * @return true if need to synch. false otherwise.
     */
    public boolean synchNeeded() {
        return aSynchProduct;
    }
}
