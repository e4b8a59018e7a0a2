/*
 * Keeps one ProductContainer in memory and persists it as a single JSON file through a
 * ProductGsonConverter. load replaces the in-memory container with the file contents and then
 * upgrades it: a non-empty container with storage version "1.0" is patched with the internal
 * update platform, and one with version "1.1" has its model numbers converted to identifiers. set
 * accepts only non-null containers that report themselves valid, and save writes the current
 * container back to the same file. After shutdown, which sets a flag and then saves, set, clear
 * and getProductContainer throw IllegalStateException.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.fc.domain.product.ProductContainerFactory;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of ProductStorage which stores the {@link ProductContainer} as a json file
 */
public class ProductStorageImpl implements ProductStorage {
    private final File aProductInfoFile;
    private final ProductGsonConverter aReaderWriter;

    private boolean aIsShutdown;
    /**
     * Starts with the factory's default container, so getProductContainer and isEmpty have a
     * non-null value even if load is never called.
     */
    private ProductContainer aProductContainer = ProductContainerFactory.createProductContainer();

    /**
     * Constructs a new ProductStorageImpl.
     *
     * @param pProductInfoFile used to store the product information
     */
    public ProductStorageImpl(File pProductInfoFile) {
        // Uses a fresh converter; the package-private constructor lets other code supply its own
        // converter instead.
        this(new ProductGsonConverter(), pProductInfoFile);
    }

    /**
     * Constructs a new ProductStorageImpl.
     */
    ProductStorageImpl(ProductGsonConverter pProductReaderWriter, File pProductInfoFile) {
        aReaderWriter = pProductReaderWriter;
        aProductInfoFile = pProductInfoFile;
        aIsShutdown = false;
    }

    void throwExceptionIfShutdown() throws IllegalArgumentException {
        if (aIsShutdown) {
            throw new IllegalStateException("The product storage cannot be used after it has been shut down.");
        }
    }

    public synchronized void load() throws IOException {
        aProductContainer = aReaderWriter.read(aProductInfoFile);
        checkIfContainingIntUPlatform(aProductContainer);
        checkIfModelNumberConversionIsNeeded(aProductContainer);
    }

    /**
     * Null and empty containers are left untouched, as is any storage version other than "1.0".
     */
    private void checkIfContainingIntUPlatform(ProductContainer pProductContainer) {
        if (pProductContainer != null && !pProductContainer.isEmpty()
                && "1.0".equals(pProductContainer
                                .getStorageVersion().getVersion())) {
            aProductContainer = ProductContainerFactory.patchWithInternalUpdatePlatform(pProductContainer);
        }
    }

    private void checkIfModelNumberConversionIsNeeded(ProductContainer pProductContainer) {
        if (pProductContainer != null && !pProductContainer.isEmpty()
                && "1.1".equals(pProductContainer
                                .getStorageVersion().getVersion())) {
            aProductContainer = ProductContainerFactory.modelNumberToIdentifier(pProductContainer);
        }
    }

    /**
     * A null or invalid container is ignored without an exception, so the previously held
     * container stays in place.
     */
    public synchronized void set(ProductContainer pProductContainer) {
        throwExceptionIfShutdown();
        if (isValid(pProductContainer)) {
            aProductContainer = pProductContainer;
        }
    }

    private boolean isValid(ProductContainer pProductContainer) {
        if (pProductContainer == null) {
            return false;
        }
        return pProductContainer.isValid();
    }

    /**
     * Not guarded by the shutdown flag, because shutdown calls it after setting that flag.
     */
    @Override
    public synchronized void save() throws IOException {
        aReaderWriter.write(aProductContainer, aProductInfoFile);
    }

    @Override
    public synchronized void shutdown() throws IOException {
        // The flag is set before saving, so the storage counts as shut down even if save then
        // throws.
        aIsShutdown = true;
        save();
    }

    @Override
    public ProductContainer getProductContainer() {
        throwExceptionIfShutdown();
        return aProductContainer;
    }

    public File getProductInfoFile() {
        return aProductInfoFile;
    }

    /**
     * Clears all its product information
     */
    public void clear() {
        set(ProductContainerFactory.createProductContainer());
    }

    /**
     * Checks if its product information is empty or not
     */
    public boolean isEmpty() {
        // Reads the field directly, so unlike getProductContainer it still works after shutdown.
        return aProductContainer.isEmpty();
    }
}
