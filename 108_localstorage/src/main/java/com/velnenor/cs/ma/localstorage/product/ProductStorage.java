/*
 * Declares a keyed store of Product objects with load, save and shutdown steps that can throw
 * IOException, bulk replacement through setProducts, and access to an IconStorage.
 */
package com.velnenor.cs.ma.localstorage.product;

import com.velnenor.cs.ma.fc.domain.product.Product;

import java.io.IOException;
import java.util.Collection;

public interface ProductStorage {

    public void load() throws IOException;

    public void save() throws IOException;

    public void shutdown() throws IOException;

    public void add(Product aProduct);

    public Product get(String aKey);

    public Collection<Product> getAll();

    public void setProducts(Collection<Product> aProducts);

    public IconStorage getLocalIconStorage();
}
