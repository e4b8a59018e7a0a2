/*
 * An Eclipse system Job that keeps product metadata in sync on a fixed delay. Each run looks up
 * the ProductSynchronizer and ProductStorage services. When synchronization reports an update, the
 * run builds a new repository through ProductRepoFactory and hands it to ProductRepoService. A run
 * reschedules itself after aWaitingTime unless its monitor was cancelled. The constructor attaches
 * a listener that cancels the job on offline or connection-check events and reschedules it on
 * OnlineEvent. unregisterEventListener must be called to detach that listener.
 */
package com.velnenor.cs.ma.fc.core.adapter.product;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.exception.SaveProductStorageException;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.product.ProductSynchronizer;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The Class ProductSynchronizerJob is used to hold services which are synchronizing product meta
 * data.
 *
 */
public class ProductSynchronizerJob extends Job {

  /**
   * Delay in milliseconds, used both between runs and when restarting after coming back online.
   */
  private final long aWaitingTime;
  private static final LoggerInterface aLogger = LoggingHandler.createLogger();
  /**
   * Kept in a field so that unregisterEventListener can remove the same instance.
   */
  private final EventListener aEventListener;

  /**
   * Instantiates a new product synchronizer job.
   *
   * @param pProductUpdaterWaitingTime
   *          the product updater waiting time
   */
  public ProductSynchronizerJob(final long pProductUpdaterWaitingTime) {
    super("Update products job");
    // System jobs are hidden from Eclipse's user-facing progress reporting.
    setSystem(true);
    aWaitingTime = pProductUpdaterWaitingTime;
    aEventListener = new EventListener() {

      // Records whether this listener cancelled the job. For example, an OfflineEvent followed by
      // a CheckServerConnectionEvent cancels only once, and a later OnlineEvent reschedules once
      // and clears the flag.
      private boolean aIsCancelled = false;

      @Override
      public void handleEvent(final Event pEvent) {
        if ((pEvent instanceof CheckServerConnectionEvent || pEvent instanceof OfflineEvent) && !aIsCancelled) {
          ProductSynchronizerJob.this.cancel();
          aIsCancelled = true;
          aLogger.debug("ProductSynchronizerJob stopped");
        }
        // An OnlineEvent while the job was not cancelled by this listener is ignored, so the job
        // is never scheduled twice.
        if (pEvent instanceof OnlineEvent && aIsCancelled) {
          ProductSynchronizerJob.this.schedule(aWaitingTime);
          aIsCancelled = false;
          aLogger.debug("ProductSynchronizerJob started");
        }
      }
    };

    // The listener subscribes to AbstractEvent and filters with instanceof. If no EventService is
    // found, the job never reacts to connectivity changes.
    getEventService().ifPresent(pEventService -> pEventService.addEventListener(aEventListener, AbstractEvent.class));
  }

  @Override
  protected IStatus run(final IProgressMonitor pMonitor) {
    // The status stays OK even when synchronization fails; failures are only logged.
    IStatus vStatus = Status.OK_STATUS;

    try {
      final Optional<ProductSynchronizer> vProductSynchronizer = getProductSynchronizer();

      // A missing synchronizer service skips this run, but the finally block still reschedules.
      if (vProductSynchronizer.isPresent()) {
        synchronize(vProductSynchronizer.get());
      }
    } catch (final EmmaException pEx) {
      aLogger.error(CoreAdapterErrorCodes.EC_B5_079, "Could not update the products", pEx);
    } finally {
      // Rescheduling happens after success, EmmaException or any other exception. Only a cancelled
      // monitor ends the loop.
      if (!pMonitor.isCanceled()) {
        schedule(aWaitingTime);
      }
    }

    return vStatus;
  }

  /**
   * Synchronize and register the new product repository if product synchronization succeeds.
   *
   * @param vProductSynchronizer
   * @throws EmmaException
   */
  private void synchronize(final ProductSynchronizer vProductSynchronizer) throws EmmaException {
    try {
        // Without a ProductStorage, synchronizeProducts is never called.
        final Optional<ProductStorage> vProductStorage = getProductStorage();

      if (vProductStorage.isPresent()) {
          // Only a true result triggers building a new repository; otherwise the current one stays
          // registered.
          boolean isUpdated = vProductSynchronizer.synchronizeProducts();

          if (isUpdated) {
            // createProductRepo builds every lookup map from the storage and also sets the
            // repository on a ProductMetadataServiceUtil.
            final ProductRepository vProductRepo = ProductRepoFactory.createProductRepo(vProductStorage.get());
            registerNewProductRepo(vProductRepo);

          }
      }
    } catch (SaveProductStorageException pEx) {
      // A save failure is logged and requests a logout with cause PRODUCT_SYNC_FAILED, and run
      // still reschedules the job.
      aLogger.error(CoreAdapterErrorCodes.EC_B5_07B, "Could not save the product storage due to the following exception: " + pEx);
      getEventService().ifPresent(
        pEventService -> pEventService.postEvent(new LogoutRequestEvent(true, LogoutRequestEvent.LogoutCause.PRODUCT_SYNC_FAILED)));
    }
  }

  /**
   * Tries to register a new {@link ProductRepository} as the current product repository.
   *
   * @param pProductRepo
   */
  private void registerNewProductRepo(final ProductRepository pProductRepo) {
    final Optional<ProductRepoService> vProductRepoService = getProductRepositoryService();

    if (vProductRepoService.isPresent()) {
      // This replaces the OSGi registration of the previous repository.
      vProductRepoService.get().setCurrentProductRepo(pProductRepo);
    } else {
      aLogger.error(CoreAdapterErrorCodes.EC_B5_07A,
        "Could not retrieve the ProductRepoService, the new Product Repository will could not be set.");
    }
  }

  /**
   * Unregisters event listener.
   */
  public void unregisterEventListener() {

    // cancel alone leaves this listener attached, so an OnlineEvent after an offline event could
    // schedule the job again.
    getEventService().ifPresent(pEventService -> pEventService.removeEventListener(aEventListener));
  }

  /**
   * Returns a lookup service for {@link ProductRepoService}.
   *
   * @return
   */
  private Optional<ProductRepoService> getProductRepositoryService() {

    // Each of these lookups runs afresh on every call and wraps a null result in an empty
    // Optional.
    return Optional.ofNullable(LookupServices
      .getServiceFromBundle(this.getClass(), ProductRepoService.class));
  }

  /**
   * Get the {@link ProductSynchronizer}.
   *
   * @return the product synchronizer
   */
  private Optional<ProductSynchronizer> getProductSynchronizer() {

    return Optional.ofNullable(LookupServices
      .getServiceFromBundle(this.getClass(), ProductSynchronizer.class));
  }

  /**
   * Returns a lookup service for {@link ProductStorage}
   *
   * @return
   */
  private Optional<ProductStorage> getProductStorage() {

    return Optional.ofNullable(LookupServices
      .getServiceFromBundle(this.getClass(), ProductStorage.class));
  }

  /**
   * Returns a lookup service for {@link EventService}.
   * @return
   */
  private Optional<EventService> getEventService() {

    return Optional.ofNullable(LookupServices
      .getServiceFromBundle(this.getClass(), EventService.class));
  }
}
