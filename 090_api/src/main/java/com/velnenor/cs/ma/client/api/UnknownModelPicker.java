package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.product.Model;

import java.util.Collection;

/** A model picker is used as callback when failing to find the model from user input.
 * GUI will have a user interface while CLI will just throw exception.
 * The model picker will also be used to decide which model to pick if
 * EMI tag found in device doesn't match any model in repository.
 */
public interface UnknownModelPicker {
  /**
   * Called with the candidate models, and returns the model chosen from them.
   */
  Model pickModel(Collection<Model> pModelCollection);
}
