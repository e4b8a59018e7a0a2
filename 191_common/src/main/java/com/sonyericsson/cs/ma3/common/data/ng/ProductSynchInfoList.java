package com.sonyericsson.cs.ma3.common.data.ng;

import java.util.List;

/**
 * The synchronization data of the products of a user in the generated storage.
 */
public class ProductSynchInfoList implements Binarifiable {

    private static final long serialVersionUID = 1L;

    /** The synchronization data of the products. */
    private final List<ProductSynchInfo> aList;

    /**
     * Creates the list.
     *
     * @param pList the synchronization data of the products
     */
    public ProductSynchInfoList(List<ProductSynchInfo> pList) {
        aList = pList;
    }

    /**
     * @return the synchronization data of the products
     */
    public List<ProductSynchInfo> getList() {
        return aList;
    }
}
