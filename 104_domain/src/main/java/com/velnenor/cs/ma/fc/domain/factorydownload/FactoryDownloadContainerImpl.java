/*
 * Collects sales items and product services in two lists, each created lazily on its first add or
 * getter call. The add methods append through the getters, but isEmpty reads the fields directly.
 */
package com.velnenor.cs.ma.fc.domain.factorydownload;

import com.velnenor.cs.ma.client.api.factorydownload.FactoryDownloadContainer;
import com.velnenor.cs.ma.client.api.factorydownload.ProductService;
import com.velnenor.cs.ma.client.api.factorydownload.SalesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation provided by system.
 *
 */
public class FactoryDownloadContainerImpl implements FactoryDownloadContainer {

    /**
     * Both stay null until needed, and the getters hand out the live lists, so callers' changes
     * show up here.
     */
    private List<SalesItem> salesItems;
    private List<ProductService> productServices;

    @Override
    public void add(SalesItem... pSalesItems) {
      for (SalesItem vSalesItem : pSalesItems) {
        getSalesItems().add(vSalesItem);
      }
    }

    @Override
    public List<SalesItem> getSalesItems() {
      if (salesItems == null) {
        salesItems = new ArrayList<SalesItem>();
      }
      return salesItems;
    }

    @Override
    public void add(ProductService... pProductServices) {
      for (ProductService vProductService : pProductServices) {
        getProductServices().add(vProductService);
      }
    }

    @Override
    public List<ProductService> getProductServices() {
      if (productServices == null) {
        productServices = new ArrayList<ProductService>();
      }
      return productServices;
    }

    @Override
    public boolean isEmpty() {
      // Reading the fields instead of the getters means no list is created; a null list and an
      // empty one both count as empty.
      if ((salesItems != null && !salesItems.isEmpty()) ||
          (productServices != null && !productServices.isEmpty())) {
        return false;
      }
      return true;
    }
}
