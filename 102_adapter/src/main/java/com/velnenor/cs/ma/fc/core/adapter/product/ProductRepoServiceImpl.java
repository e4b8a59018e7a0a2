/*
 * Keeps the current ProductRepository and publishes it as an OSGi service, replacing any earlier
 * registration. It owns one ProductSynchronizerJob whose delay comes from the product synchronizer
 * preference. Enabling scheduled synchronization starts that job and adds a listener that wakes it
 * on each ProductSyncEvent. Disabling it, or calling unregister, cancels the job and detaches both
 * the job's listener and this class's listener.
 */
package com.velnenor.cs.ma.fc.core.adapter.product;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ProductSyncEvent;
import com.velnenor.cs.ma.fc.core.adapter.preferences.AdapterPreferences;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * Service for providing the current product repository
 *
 */
public class ProductRepoServiceImpl implements ProductRepoService {

  private ProductRepository aProductRepo = null;
  private ServiceRegistration<ProductRepository> aCurrentRegistration = null;

  private static final LoggerInterface aLogger = LoggingHandler.createLogger();
  private ProductSynchronizerJob aProductSynchronizerJob;
  private EventListener aEventListener;
  private final long aProductUpdaterJobWaitingTime;


  /**
   * Instantiates a new product repo service impl.
   */
  public ProductRepoServiceImpl() {
    // The preference is in minutes, so multiplying by 60 * 1000 gives milliseconds: the default
    // 120 becomes 7,200,000 ms. It is read once, so later preference changes do not affect this
    // instance.
    this.aProductUpdaterJobWaitingTime = PreferenceStorageProvider.getStorageService().getLongValue(AdapterPreferences.PRODUCT_SYNCHER_WAITING_TIME) * 60 * 1000;

    aLogger.info("Update products job waiting time was set to: " + this.aProductUpdaterJobWaitingTime + "ms");
    aProductSynchronizerJob = new ProductSynchronizerJob(aProductUpdaterJobWaitingTime);
  }

  @Override
  public void setCurrentProductRepo(final ProductRepository pProductRepo) {
    // The field is set even to null, so after clearing, getCurrentProductRepo returns null and no
    // service stays registered.
    aProductRepo = pProductRepo;

    // The old registration is withdrawn first, so this instance has at most one ProductRepository
    // service registered at a time.
    if (aCurrentRegistration != null) {
      aCurrentRegistration.unregister();
      aCurrentRegistration = null;
    }

    if (pProductRepo != null) {
      aCurrentRegistration = getContext().registerService(ProductRepository.class, aProductRepo, null);
    }
  }

  @Override
  public void setScheduledSynchronization(final boolean pEnabled) {
    if (pEnabled) {
      // The first run starts only after one full waiting time, not immediately.
      aProductSynchronizerJob.schedule(aProductUpdaterJobWaitingTime);
      addListener();
    } else {
      unregister();
    }
  }

  @Override
  public void unregister() {
    // Cancelling removes a sleeping job. If the job is running, its cancelled monitor stops run
    // from rescheduling.
    aProductSynchronizerJob.cancel();
    // Detaching the job's connectivity listener stops a later OnlineEvent from scheduling the job
    // again.
    aProductSynchronizerJob.unregisterEventListener();
    removeListener();
  }

  @Override
  public ProductRepository getCurrentProductRepo() {
    return aProductRepo;
  }

  private BundleContext getContext() {
    return FrameworkUtil.getBundle(getClass()).getBundleContext();
  }

  private EventService getEventService() {
    return LookupServices.getServiceFromBundle(getClass(), EventService.class);
  }

  private void addListener() {
    aEventListener = new EventListener() {

      @Override
      public void handleEvent(final Event pEvent) {
        // Job.wakeUp moves the delayed job straight to waiting, so a sync request runs without
        // waiting out the interval. It has no effect if the job is not sleeping.
        if (pEvent instanceof ProductSyncEvent) {
          aProductSynchronizerJob.wakeUp();
        }
      }
    };

    getEventService().addEventListener(aEventListener, ProductSyncEvent.class);
  }

  /**
   * Removes the product sync event listener.
   */
  private void removeListener() {

    // Removes whichever listener addListener stored last.
    getEventService().removeEventListener(aEventListener);
  }
}
