/*
 * Fetches the product listing from the backend through a CommunicationManager, converts it into a
 * ProductContainer, and stores and saves it in ProductStorage. Two public entry points share the
 * private synchronizeProducts(String). synchronize reports progress and wraps every failure in
 * ProductSynchException. synchronizeProducts() returns a success flag and lets only
 * SaveProductStorageException escape. The CommunicationManager arrives through optional setter
 * injection after construction, so both entry points check it for null first. The
 * aHasLastModifiedHeader flag, kept between calls, decides whether synchronize sends the stored
 * Last-Modified value or an empty string.
 */
package com.velnenor.cs.ma.download.product;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.exception.SaveProductStorageException;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.download.internal.DownloadMessages;
import com.velnenor.cs.ma.fc.core.product.ProductSynchronizer;
import com.velnenor.cs.ma.fc.domain.product.ProductContainerFactory;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The product synchronizer that updates the product container.
 */
public class ProductSynchronizerImpl implements ProductSynchronizer {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ProductStorage aProductStorage;

    /**
     * Not final because it is set by optional injection. It stays null when no binding is
     * supplied, and both entry points treat that as having no backend.
     */
    private CommunicationManager aESSCommunicationManager;

    /**
     * Starts false, so the first synchronize call sends an empty Last-Modified value. It is only
     * ever combined with ||, so once true it stays true. Only synchronize reads or writes it.
     */
    private boolean aHasLastModifiedHeader = false;

    /**
     * The CommunicationManager will be injected after instantiation.
     * @param productStorage
     *            The {@link ProductStorage}.
     */
    @Inject
    ProductSynchronizerImpl(ProductStorage productStorage) {
        aProductStorage = productStorage;
    }

    /**
     * Injected after construction.
     * Setter for {@link CommunicationManager}.
     *
     * @param essCommunicationManager The new {@link CommunicationManager}.
     */
    @Inject(optional = true)
    void setEmmaEvolvementServer(CommunicationManager essCommunicationManager) {
        // May never be called, because the injection is optional.
        aESSCommunicationManager = essCommunicationManager;
    }

    @Override
    public void synchronize(ProgressMonitor monitor) throws EmmaException {

        aLogger.info("Starting to synchronize products...");
        // Paired with monitor.done in the finally block, so the task is ended on success and on
        // every exception.
        monitor.beginTask(DownloadMessages.SynchronizingProducts, -1, false);

        try {

            // Without a manager nothing is fetched and the stored products are left untouched.
            if (aESSCommunicationManager == null) {
                Status status = new Status(
                        IStatus.ERROR, getClass().getName(),
                        "Product synchronization failed.");
                throw new ProductSynchException(status, DownloadMessages.CommunicationError);
            } else {

                // The stored container is read before the sync, so the flag update below looks at
                // the Last-Modified value as it was before any new container is set.
                Optional<ProductContainer> productContainer = Optional.ofNullable(
                        aProductStorage.getProductContainer());
                // Example: on the first call the flag is false, so an empty string is sent even if
                // the stored Last-Modified is "X". On later calls the flag is true, so the
                // Last-Modified of the container stored at that time is sent.
                synchronizeProducts(
                        aHasLastModifiedHeader && productContainer.isPresent() ?
                                productContainer.get().getLastModified() :
                                    "");
                aLogger.debug("Completed ESS product synchronization.");

                // Reached only when synchronizeProducts returns without an exception. A stored
                // Last-Modified that StringUtility.isNonEmpty accepts, such as "X", sets the flag.
                // A missing container leaves the flag at its old value.
                aHasLastModifiedHeader = aHasLastModifiedHeader ||
                        productContainer.isPresent() && StringUtility
                        .isNonEmpty(productContainer.get().getLastModified());

            }
        } catch (final Exception e) {
            // Every exception ends here and is rethrown as ProductSynchException with
            // LocalDatabaseError as the user message. This includes the null-manager exception
            // thrown above, which becomes the cause, and SaveProductStorageException.
            Status status = new Status(
                    IStatus.ERROR, getClass().getName(), "Product syncrhonization failed.", e);
            throw new ProductSynchException(status, DownloadMessages.LocalDatabaseError);
        } finally {
            // Runs on every path, so progress reporting always ends.
            monitor.done();
        }
    }

    /**
     * Returns true when the listing and any save complete; a listing with no changes also counts
     * as success. Returns false when no manager is injected or when another exception is logged
     * and swallowed. Unlike synchronize, it sends the stored Last-Modified whenever a container is
     * stored, whatever the flag says, and it never changes the flag.
     */
    @Override
    public boolean synchronizeProducts() throws SaveProductStorageException {

        aLogger.info("Starting the periodically product synchronization");
        boolean communicationSuccess = false;
        if (aESSCommunicationManager != null) {
            try {
                ProductContainer productContainer = aProductStorage.getProductContainer();

                synchronizeProducts(productContainer != null ?
                        productContainer.getLastModified() : "");
                communicationSuccess = true;
            } catch (SaveProductStorageException ssex) {
                //Only a failure to save the products is passed on to the caller
                throw ssex;
            } catch (Exception ex) {
                // Any other failure, including runtime exceptions, is logged at info level only,
                // and the method returns false.
                aLogger.info("Will not update the products due too an exception durring "
                        + "product synchronization\n" + ex.getMessage(), ex);
            } finally {
                // Logged on every path, including failures, so this message alone does not mean
                // success.
                aLogger.debug("Completed ESS product synchronization.");
            }
        }
        return communicationSuccess;
    }

    /**
     * Fetches the changes since lastModified, where callers pass an empty string when they have no
     * value to send. A null listing leaves storage as it is; otherwise the converted container
     * replaces the stored one and is saved. Only the caught exception types are logged with an
     * error code before being rethrown unchanged. Other exceptions from listProducts or the
     * conversion propagate without being logged here.
     */
    private void synchronizeProducts(String lastModified)
            throws ESSException, IOException {

        // Throws NullPointerException if the manager is null. Both public callers check it before
        // calling.
        Preconditions.checkNotNull(aESSCommunicationManager);
        Preconditions.checkNotNull(aProductStorage);

        ProductContainer remoteProductContainer;
        try {

            // List Products from ESS
            ECSProductContainer eosProductContainer = aESSCommunicationManager
                    .listProducts(lastModified);

            remoteProductContainer = getProductContainer(
                    eosProductContainer);
            // Storage is not touched, so the local products and their Last-Modified value stay as
            // they were.
            if (remoteProductContainer == null) {
                aLogger.debug("No product changes in backend. Remote product container not"
                        + " created. Products in LocalStorage not updated.");
                return;
            }

            // The converted container's product list may be null, so the logged count falls back
            // to 0.
            aLogger.debug("Created remote product container with: " + ((remoteProductContainer
                    .getProducts() != null) ? remoteProductContainer.getProducts().size() : 0)
                    + " products. Last-Modified: " + remoteProductContainer.getLastModified());
        } catch (IOException ioe) {
            // IOException, BadRequestException and IllegalStateException share error code
            // EC_A6_007, so the message text is what tells them apart in the log.
            aLogger.error(DownloadErrorCodes.EC_A6_007,
                    "Failed to synchronize ESS product information (IOException): "
                    + ioe.getMessage());
            throw ioe;
        } catch (AuthorizationException ae) {
            aLogger.error(DownloadErrorCodes.EC_A6_011,
                    "Failed to synchronize ESS product information (AuthorizationException): "
                    + ae.getMessage());
            throw ae;
        } catch (DeniedAccessException dae) {

            aLogger.error(DownloadErrorCodes.EC_A6_B05,
                    "Failed to synchronize ESS product information (DeniedAccessException): "
                    + dae.getMessage());
            throw dae;
        } catch (BadRequestException bre) {

            aLogger.error(DownloadErrorCodes.EC_A6_007,
                    "Failed to synchronize ESS product information (BadRequestException): "
                    + bre.getMessage());
            throw bre;
        } catch (IllegalStateException ise) {

            aLogger.error(DownloadErrorCodes.EC_A6_007,
                    "User is not logged in to the ESS backend (IllegalStateException): "
                            + ise.getMessage());
            throw ise;
        }

        // Reached only after a non-null listing. The new container is set before save is called. A
        // save IOException is logged and rethrown as SaveProductStorageException, which
        // synchronizeProducts() passes on to its caller.
        aProductStorage.set(remoteProductContainer);
        try {
            aProductStorage.save();
        } catch (IOException e) {
            aLogger.error(DownloadErrorCodes.EC_A6_007,
                    "Failed to save the product storage (IOException): " + e.getMessage(), e);
            throw new SaveProductStorageException("Failed to save the product storage", e.getCause());
        }
    }

    /**
     * Returns null for a null listing so the caller can skip the storage update. Otherwise it
     * hands the listing's Last-Modified, products, models, hardware variants and model numbers to
     * ProductContainerFactory.
     */
    private ProductContainer getProductContainer(ECSProductContainer eosProduct) {

        if (eosProduct == null) {    // no product changes in the backend
            return null;
        }

        List products = eosProduct.getProducts();
        List models = eosProduct.getModels();
        List hwVariants = eosProduct.getHardwareVariants();
        return ProductContainerFactory.createProductContainer(eosProduct.getLastModified(),
                products, models, hwVariants, eosProduct.getEOSModelNumbers());
    }

}
