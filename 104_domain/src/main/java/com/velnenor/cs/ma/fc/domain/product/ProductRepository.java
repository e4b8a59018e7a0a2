package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductAndModel;
import com.velnenor.cs.ma.domain.device.ModelNumber;

import java.util.List;

/**
 * <p>Repository for products, models, and mapping between them.</p>
 *
 */
public interface ProductRepository {
  /**
   * Obtain all products in this repository.
   * 
   * @return products
   */
  List<Product> getAll();

  /**
   * Obtain product based on model name.
   * 
   * @param aModelName the model name of the wanted product
   * @return product
   */
  Product getProductByModelName(ModelName aModelName);

  /**
   * Get product by model number
   * @param aModelNumber the product's model number
   * @return a matching product
   */
  Product getProductByModelNumber(ModelNumber aModelNumber);

  /**
   * Obtain the product and model for a certain model number.
   * 
   * @param aModelNumber the model number
   * @return matching products and models
   */
  List<ProductAndModel> findProductAndModel(ModelNumber aModelNumber);

  /**
   * <p>Obtain the product and model for a certain model string.
   * The ModelName that are used to look up the product needs to be a similar to the
   * Model.getName-ModelName i.e same manufactuer name and model string for the query to match
   * a stored Model.</p>
   * 
   * @param aModelName the model name
   * @return matching products and models
   */
  List<ProductAndModel> findProductAndModel(ModelName aModelName);

  /**
   * <p>Obtain products and their models which has has aAlias which may or maynot match the
   * alias string of ModelName aModelName.</p>
   * 
   * <p>This method can be used when the found FotaMobile product cannot be used directly
   * to match against products in ESS, because the ESS product have been declared ambiguous,
   * yet we have additional information about the phone in question which makes it possible to
   * identify the correct ESS product by e.g. examining the id</p>
   * <p>The ModelName that are used to look up the product needs to be a similar to the
   * Model.getName-ModelName i.e same manufacturer name and model string for the query to match
   * a stored Model.</p>
   * 
   * @param aModelName the model name
   * @return matching products and models
   */
  List<ProductAndModel> findProductAndModelByAlias(ModelName aModelName);


  /**
   * Obtain all products and their models.
   * 
   * @return collection of all products and their models.
   */
  List<ProductAndModel> getAllProductsAndModels();

  /**
   * Test if a certain (model) number corresponds to an end-of-support product.
   * 
   * @param aModelNumber the model numer of the product to test for eos
   * @return true if model number corresponds to eos, false if unknown or not eos product
   */
  boolean isEndOfSupport(ModelNumber aModelNumber);

}
