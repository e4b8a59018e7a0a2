/*
 * Holds sales items and product services, appended through varargs add overloads.
 */
package com.velnenor.cs.ma.client.api.factorydownload;

import java.util.List;

public interface FactoryDownloadContainer {

    List<SalesItem> getSalesItems();

    void add(SalesItem... pSalesItem);

    List<ProductService> getProductServices();

    void add(ProductService... pProductService);

    boolean isEmpty();
}
