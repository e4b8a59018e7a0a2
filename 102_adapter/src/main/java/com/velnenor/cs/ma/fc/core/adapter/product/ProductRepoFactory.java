package com.velnenor.cs.ma.fc.core.adapter.product;

import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.util.ProductMetadataServiceUtil;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleContext;

/**
 * Creates and instantiate a map of products and its hardware variants and models
 */
public class ProductRepoFactory {

  /**
   * Static factory only; not meant to be instantiated.
   */
  private ProductRepoFactory() {
  }

  /**
   * Creates an advanced map with the products, hardware variants and models and
   * sets it as the current product repository of a {@link ProductMetadataServiceUtil}
   *
   * @param pLocalProductStore
   *          Product Storage
   * @return Instance of ProductRepository
   */
  public static ProductRepository createProductRepo(final ProductStorage pLocalProductStore) {

    // Building the repository reads the storage and fills every lookup map at once, so the storage
    // must already hold the product container.
    final ProductRepository vProductRepositoryImpl = new ProductRepositoryImpl(pLocalProductStore);
    // Called for its side effect of making the new repository current in a fresh
    // ProductMetadataServiceUtil; the returned util is discarded.
    getProductMetaServiceUtil(vProductRepositoryImpl);

    return vProductRepositoryImpl;
  }

  /**
   * Creates a new product repository service.
   */
  public static ProductRepoService createProductRepoService() {
    // Each call builds a separate service with its own synchronizer job and listeners.
    return new ProductRepoServiceImpl();
  }

  /**
   * Creates a ProductMetadataServiceUtil and sets the given product repository as its current one
   *
   * @param pProductRepository
   * @return ProductMetadataServiceUtil
   */
  private static ProductMetadataServiceUtil getProductMetaServiceUtil(final ProductRepository pProductRepository) {

    // The bundle context comes from this class's bundle, so the util works against the framework
    // that loaded this factory.
    final BundleContext vContext = OSGiServiceLookUpUtil.getBundleContextFromClass(ProductRepoFactory.class);
    final ProductMetadataServiceUtil vProductMetadataServiceUtil = new ProductMetadataServiceUtil(vContext);
    vProductMetadataServiceUtil.setCurrentProductRepository(pProductRepository);

    return vProductMetadataServiceUtil;
  }
}
