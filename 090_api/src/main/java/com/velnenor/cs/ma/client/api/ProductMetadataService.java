package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductRepository;

import java.util.List;
import java.util.Map;

/**
 * Product images, instructions and the current product repository.
 */
public interface ProductMetadataService {

  /** Returns the raw bytes of an image file.
   * @param pProduct - Product
   * @param pModel   - Model (optional, can be null)
   * @return byte array with the content of the image file
   */
  byte[] getImageBytes(Product pProduct, Model pModel);

  /** Returns mapping for all instructions for a Product
   * @param pProduct
   * @return Map of instructions for each instruction belonging to each state
   */
  Map<InstructionState,List<String>> getInstructions(Product pProduct);

  /**
   * @return Current product repository.
   */
  ProductRepository getCurrentProductRepository();

  /**
   * Sets the current product repository.
   * Does nothing if pRepository doesn't match.
   * @param pRepository New repository.
   */
  void setCurrentProductRepository(ProductRepository pRepository);

  /**
   * @param pModelID the id of a model
   * @return the model of the current products with that id, or null if there is none
   */
  Model getModelByID(String pModelID);

  /**
   * @param pModel the model
   * @return the hardware variant of the model
   */
  HardwareVariant getHardwareVariant(Model pModel);

  /**
   * @param pModel the model
   * @return the product that the model belongs to
   */
  Product getProductByModel(Model pModel);
}
