package com.sonyericsson.cs.ma3.common.data.ng;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProduct;

import java.util.List;

/**
 * The products of a user in the generated storage, with their icons.
 */
public class ProductInfoList implements Binarifiable {

    private static final long serialVersionUID = 1L;

    /** The products. */
    private final List<DataProduct> aList;

    /** The icons of the products. */
    private final List<IconInfo> aIconInfoList;

    /**
     * Creates the product list.
     *
     * @param pList the products
     * @param pIconInfoList the icons of the products
     */
    public ProductInfoList(List<DataProduct> pList, List<IconInfo> pIconInfoList) {
        aList = pList;
        aIconInfoList = pIconInfoList;
    }

    /**
     * @return the products
     */
    public List<DataProduct> getList() {
        return aList;
    }

    /**
     * @return the icons of the products
     */
    public List<IconInfo> getIconInfoList() {
        return aIconInfoList;
    }
}
