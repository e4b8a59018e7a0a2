/*
 * Pulls the product container from the ESS backend through a CommunicationManager and stores it in
 * the local ProductStorage. Both public entry points read the stored container's last-modified
 * value and pass it, or an empty string, to the private synchronizeProducts. That method converts
 * the ECS reply via getProductContainer, then sets and saves it in storage. A null backend reply
 * means nothing changed, so storage is left untouched. The aHasLastModifiedHeader flag is kept
 * across calls to synchronize and decides whether the stored date is sent at all.
 */
package com.velnenor.cs.ma.download.product;

import com.google.common.base.Preconditions;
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
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;
import com.velnenor.swup.ecs.communication.api.product.ECSModel;
import com.velnenor.swup.ecs.communication.api.product.ECSProduct;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Default implementation of the ProductSynchronizer interface. This implementation wraps a
 * CommunicationManager for communication with ESS. When synchronizing products, the idea is to
 * obtain the product container from ESS using listProducts(lastModified) with the
 * LastModfied date retrieved from the ProductStorage. The ProductStorage is then updated with
 * the returned value if it is not <code>null</code>. The <code>null</code> value is returned when
 * there are no updates in ESS.
 *
 */
public class ProductSynchronizerImpl implements ProductSynchronizer {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ProductStorage aProductStorage;
    /**
     * Not final and may be null; synchronize then reports failure, while synchronizeProducts()
     * simply returns false.
     */
    private CommunicationManager aESSCommunicationManager;

    /**
     * Starts false, so synchronize first asks ESS with an empty date; it turns true once the
     * stored container holds a non-empty last-modified value and is never reset. Only synchronize
     * reads it.
     */
    private boolean aHasLastModifiedHeader = false;

    public ProductSynchronizerImpl(final ProductStorage pProductStorage,
            final CommunicationManager pESSCommunicationManager) {

        aProductStorage = pProductStorage;
        aESSCommunicationManager = pESSCommunicationManager;
    }

    /**
     * Synchronizes products from ESS and saves them in local storage. A CommunicationManager
     * must have been given to this synchronizer, otherwise synchronization will fail.
     *
     * @throws EmmaException if the synchronization or saving of the products fails.
     */
    @Override
    public void synchronize(final ProgressMonitor pProgressMonitor) throws EmmaException {

        // Delegates with pIgnoreLastModified false, so the stored date is used once the flag is
        // set.
        synchronize(pProgressMonitor, false);
    }

    @Override
    public void synchronize(final ProgressMonitor pProgressMonitor, final boolean pIgnoreLastModified) throws EmmaException {

        aLogger.info("Starting to synchronize products...");
        pProgressMonitor.beginTask(DownloadMessages.SynchronizingProducts, -1, false);

        try {
            // Like any exception in this try block, this one reaches the catch below, so callers
            // receive it wrapped with the LocalDatabaseError message.
            if (aESSCommunicationManager == null) {
                //CommunicationManager can't be null, unexpected state and we cannot just continue.
                IStatus vStatus = new Status(Status.ERROR, getClass().getName(),
                        "Product synchronization failed.");
                throw new ProductSynchException(vStatus, DownloadMessages.CommunicationError);
            }

            // Optional.of throws NullPointerException if storage returns no container; that
            // exception is caught below like any other failure.
            Optional<ProductContainer> vProductContainer = Optional.of(aProductStorage.getProductContainer());

            // Example: if storage already holds a dated container, the first call still sends ""
            // because the flag is false; afterwards the flag is true and the next call sends the
            // stored date, unless pIgnoreLastModified is true, which forces "" again.
            String vProductStorageLastModified = (aHasLastModifiedHeader && !pIgnoreLastModified)? vProductContainer.get().getLastModified() : "";
            synchronizeProducts(vProductStorageLastModified);

            aLogger.debug("Completed ESS product synchronization.");
            // Evaluated on the container read before synchronizeProducts ran, not on the one just
            // saved, and skipped when synchronization throws.
            aHasLastModifiedHeader = (aHasLastModifiedHeader || StringUtility.isNonEmpty(vProductContainer.get().getLastModified()));

        } catch (Exception pEx) {//TODO handle specific exceptions, as in synchronizeProducts method
            // Every failure, including ESS and save errors, is reported with the same
            // LocalDatabaseError message; the original exception is kept as the status cause.
            IStatus vStatus = new Status(Status.ERROR, getClass().getName(),
                    "Product syncrhonization failed.", pEx);
            throw new ProductSynchException(vStatus, DownloadMessages.LocalDatabaseError);
        } finally {
            // Runs in finally so the task begun above is closed on success and on every failure.
            pProgressMonitor.done();
        }
    }

    /**
     * Periodic variant that reports failures through its return value instead of exceptions,
     * except SaveProductStorageException, which is rethrown. It ignores aHasLastModifiedHeader and
     * sends the stored date whenever a container exists.
     */
    @Override
    public boolean synchronizeProducts() throws SaveProductStorageException {

        aLogger.info("Starting the periodic product synchronization");
        boolean vSuccessful = false;
        if (aESSCommunicationManager != null) {
            try {
                ProductContainer vProductContainer = aProductStorage.getProductContainer();

                // A missing container yields "" as the date.
                String vProductStorageLastModified = (vProductContainer != null) ? vProductContainer.getLastModified() : "";
                synchronizeProducts(vProductStorageLastModified);
                vSuccessful = true;
            } catch (SaveProductStorageException pSaveEx) {
                // Rethrown unchanged so callers can tell a local save failure apart from a backend
                // error, which only yields false.
                throw pSaveEx;
            } catch (Exception pEx) {
                // Backend, authorization and other errors are logged at info level and end the
                // method with false; storage keeps its old content.
                aLogger.info("Will not update the products due to an exception "
                        + "during product synchronization\n" +  pEx.getMessage(), pEx);
                return false;
            } finally {
            // Runs on every exit from the try, including the false return and the rethrow, so this
            // message is logged even on failure.
            aLogger.debug("Completed ESS product synchronization.");
            }

            return vSuccessful;
        }
        return vSuccessful;
    }

    /**
     * Fetches products changed since the given date, converts them, then replaces and saves the
     * stored container. The date is forwarded unchanged to listProducts. Each listed failure is
     * logged with an error code and rethrown as is.
     */
    private void synchronizeProducts(String pLocalProductStorageLastModified) throws ESSException, IOException {

        Preconditions.checkNotNull(aESSCommunicationManager);
        Preconditions.checkNotNull(aProductStorage);

        ProductContainer vRemoteProductContainer = null;
        try {
            // Note that a null return value means there are no changes in the backend anymore!
            vRemoteProductContainer = getProductContainer(aESSCommunicationManager.listProducts(pLocalProductStorageLastModified));
            // Storage is neither set nor saved here, so the previously stored container and its
            // date remain.
            if (vRemoteProductContainer == null) {
                aLogger.debug("No product changes in backend. Remote product container not created. Products in LocalStorage not updated.");
                return;
            }

            // Guards against a null product list; a container with 12 products logs "12 products",
            // one with a null list logs 0.
            int vNbrOfProducts = vRemoteProductContainer.getProducts() != null ? vRemoteProductContainer.getProducts().size() : 0;
            aLogger.debug("Created remote product container with: "+vNbrOfProducts+" products." + " Last-Modified: " + vRemoteProductContainer.getLastModified());
        } catch (IOException pException) {
            aLogger.error(DownloadErrorCodes.EC_A6_007, "Failed to synchronize ESS product information (IOException): " + pException.getMessage());
            throw pException;
        } catch (AuthorizationException pException) {
            aLogger.error(DownloadErrorCodes.EC_A6_011, "Failed to synchronize ESS product information (AuthorizationException): " + pException.getMessage());
            throw pException;
        } catch (DeniedAccessException pException) {
            aLogger.error(DownloadErrorCodes.EC_A6_B05, "Failed to synchronize ESS product information (DeniedAccessException): " + pException.getMessage());
            throw pException;
        } catch (BadRequestException pException) {
            aLogger.error(DownloadErrorCodes.EC_A6_007, "Failed to synchronize ESS product information (BadRequestException): " + pException.getMessage());
            throw pException;
        } catch (IllegalStateException pException) {
            aLogger.error(DownloadErrorCodes.EC_A6_007, "User is not logged in to the ESS backend (IllegalStateException): " + pException.getMessage());
            throw pException;
        }

        aProductStorage.set(vRemoteProductContainer);
        try {
            aProductStorage.save();
        } catch (IOException pException) {
            aLogger.error(DownloadErrorCodes.EC_A6_007, "Failed to save the product storage (IOException): " + pException.getMessage(), pException);
            // Converted to SaveProductStorageException, which synchronizeProducts() rethrows and
            // synchronize wraps like any other failure.
            throw new SaveProductStorageException("Failed to save the product storage", pException.getCause());
        }
    }

    /**
     * Transforms the ECS Product Container into an internal product container
     *
     * @param pProductContainerRepresentation transport class representing product container
     * @return Transformed internal product container.
     */
    private ProductContainer getProductContainer(ECSProductContainer pProductContainerRepresentation) {

        // A null ECS container stands for no changes and is passed on as null so the caller skips
        // the update.
        if (pProductContainerRepresentation == null) {
            return null;
        }

        List<ECSProduct> vProductRepresentations = pProductContainerRepresentation.getProducts();
        List<ECSModel> vModelRepresentations = pProductContainerRepresentation.getModels();
        List<ECSHardwareVariant> vHwVariantRepresentations = pProductContainerRepresentation.getHardwareVariants();

        return ProductContainerFactory.createProductContainer(pProductContainerRepresentation.getLastModified(),
                vProductRepresentations,
                vModelRepresentations,
                vHwVariantRepresentations,
                pProductContainerRepresentation.getEOSModelIdentifiers());
    }

}
