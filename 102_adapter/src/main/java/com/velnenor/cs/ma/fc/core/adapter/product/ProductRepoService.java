package com.velnenor.cs.ma.fc.core.adapter.product;

import com.velnenor.cs.ma.client.api.product.ProductRepository;

/**
 * Manages update and schedule synchronizing of the current product repository
 *
 */
public interface ProductRepoService {

  /**
   * Sets the current product repo and registers it at the OSGi framework
   *
   * @param pProductRepo
   *          current product repo to retrieve by e.g. Plugin
   */
  void setCurrentProductRepo(ProductRepository pProductRepo);

  /**
   * Schedules synchronizing the products from eSS and updating the current product repository.
   *
   * @param pEnabled
   */
  void setScheduledSynchronization(boolean pEnabled);

  /**
   * Returns the current product repo.
   *
   * @return current product repository
   */
  ProductRepository getCurrentProductRepo();

  /**
   * Removes/unregisters services from OSGi
   */
  void unregister();
}
