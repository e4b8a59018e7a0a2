package com.velnenor.cs.ma3.updateservice.model;

import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.Product;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Container for supported products.
 */
public class SupportedProducts {

	private final List<Product> aProductList;
	private final HashMap<MarketName, Product> aMarketNameMap;

	/**
	 * Constructor that creates a new SupportedProducts object with the supplied product list.
	 * 
	 * @param aProductList
	 *        List of supported products to store.
	 */
	public SupportedProducts(List<Product> aProductList) {
		// The list is kept by reference, not copied, so later changes made by the caller show
		// through here.
		this.aProductList = aProductList;
		this.aMarketNameMap = new HashMap<MarketName, Product>();

		Iterator<Product> iterator = this.aProductList.iterator();
		while (iterator.hasNext()) {
			Product aProduct = iterator.next();
			// A product may carry several market names; each one maps back to the same product.
			Iterator<MarketName> aMarketListIterator = aProduct.getMarketNames().iterator();
			while (aMarketListIterator.hasNext()) {
				MarketName aMarketName = aMarketListIterator.next();
				// If two products share a market name, the product later in the list replaces the
				// earlier one in the map.
				aMarketNameMap.put(aMarketName, aProduct);
			}
		}
	}

	/**
	 * Get a list of all supported products sorted by newest -> oldest.
	 * 
	 * @return Returns a list of products sorted by newest -> oldest.
	 */
	public List<Product> getAllSortedByDate() {
		LinkedList<Product> aProductList = new LinkedList<Product>(this.aProductList);
		// Sorts a copy so the stored list keeps its order. A product with a null RTL date makes
		// the sort throw.
		Collections.sort(aProductList, new Comparator<Product>() {
			@Override
			public int compare(Product o1, Product o2) {
				Date aRTLDate = o1.getRTLDate();
				// The arguments are swapped (o2 against o1) so the newest date comes first.
				return o2.getRTLDate().compareTo(aRTLDate);
			}
		});

		return aProductList;
	}

	/**
	 * Get a list of all supported products sorted by product name.
	 * 
	 * @return Returns a list of products sorted by product name.
	 */
	public List<Product> getAllSortedByProductName() {
		LinkedList<Product> aProductList = new LinkedList<Product>(this.aProductList);
		Collections.sort(aProductList, new Comparator<Product>() {
			@Override
			public int compare(Product o1, Product o2) {
				return o1.getProductName().compareTo(o2.getProductName());
			}
		});

		return aProductList;
	}

	/**
	 * Get a list of all market names.
	 * 
	 * @return Returns a list of all currently supported market names, sorted by name.
	 */
	public List<MarketName> getAllMarketNames() {
		List<MarketName> aMarketNameList = new LinkedList<MarketName>();
		// Keys come from the map, so each market name appears once even when several products list
		// it.
		for (MarketName aMarketName : aMarketNameMap.keySet()) {
			aMarketNameList.add(aMarketName);
		}
		Collections.sort(aMarketNameList, new Comparator<MarketName>() {
			@Override
			public int compare(MarketName o1, MarketName o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		return aMarketNameList;
	}

	/**
	 * Get a product based on a market name.
	 * 
	 * @param aMarketName
	 *        Market name of product.
	 * @return Product with associated market name or null if no match is found.
	 */
	public Product getProductForMarketName(MarketName aMarketName) {
		return aMarketNameMap.get(aMarketName);
	}

	/**
	 * Exact, case-sensitive match. When several products share the name, the last one in the list
	 * wins; returns null when none match.
	 */
	public Product getProductByName(String aProductName) {
		Product aProduct = null;
		for (Product aProductInList : this.aProductList) {
			if (aProductInList.getProductName().equals(aProductName))
				aProduct = aProductInList;
		}
		return aProduct;
	}

	public boolean isEmpty() {
		if (aProductList.isEmpty())
			return true;

		return false;

	}
}
