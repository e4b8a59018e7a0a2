package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.product.MarketName;

import java.util.List;
import java.util.Map;

/**
 * Market names, instructions and device images from the UI resources.
 */
public interface UIResourceService {

  /**
   * @param pProductId Product id
   * @return The market names of the product
   */
  List<MarketName> getMarketNames(String pProductId);

  /**
   * @param pProductId Product id
   * @return Map with the instruction state as key and a List of instruction-rows as value
   */
  Map<InstructionState, List<String>> getInstructionsFromProdId(String pProductId);

  /**
   * @param pProductId Product id
   * @param pModel Model name
   * @param pUseDefault Whether a default image should be used if none is found
   * @return The bytes representing the image, or null if there is none
   */
  byte[] getImageResourceFromProductIdAndModel(String pProductId, String pModel, boolean pUseDefault);

  /**
   * @param pModelName Model name
   * @return The bytes representing the image, or null if there is none
   */
  byte[] getDeviceImageFromModelName(String pModelName);
}
