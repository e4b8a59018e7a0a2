package com.velnenor.cs.ma.client.api.product;

import java.io.File;
import java.io.IOException;

/**
 * The storage of products known by this installation of MA.
 */
public interface ProductStorage {

    /**
     * The file name getProductInfoFile is expected to point at.
     */
    String PRODUCT_INFO_FILE_NAME = "products.json";

    void load() throws IOException;

    void save() throws IOException;

    void shutdown() throws IOException;

    void set(ProductContainer aProductContainer);

    ProductContainer getProductContainer();

    File getProductInfoFile();

    void clear();

    boolean isEmpty();

}
