package com.velnenor.cs.ma3.updateservice.model;

import com.velnenor.cs.ma.fc.domain.product.Product;

/**
 * This interface is used to evaluate whether a product should be supported by the update service.
 */
public interface ProductFilter {

	/**
	 * Evaluates whether a certain product is supported or not.
	 * 
	 * @return True if the product is supported, false if not
	 */
	boolean isSupported(Product aProduct);
}
