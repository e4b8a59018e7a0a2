/*
 * Sets up the communication bundle when it starts and removes its service when it stops. On start
 * it first seeds default preference values from the keys declared in CommunicationPreferences. It
 * then looks up an ESSFacadeProvider service, wraps it in a CommunicationManagerImpl and registers
 * that as the CommunicationManager service. The registration field links start to stop: it stays
 * null when no facade was found, and stop then does nothing.
 */
package com.velnenor.swup.communication.manager;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.impl.CommunicationManagerImpl;
import com.velnenor.swup.communication.manager.internal.CommunicationManagerErrorCodes;
import com.velnenor.swup.communication.manager.internal.CommunicationPreferences;
import com.velnenor.swup.ecs.communication.api.ESSFacadeProvider;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The Class Activator which starts the CommunicationManager Class
 */
public class Activator implements BundleActivator {

  /**
   * Logging object.
   */
  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * Service registrations object.
   */
  private ServiceRegistration<CommunicationManager> aServiceRegistration;

  @Override
  public void start(BundleContext aContext) throws Exception {

    //Initiate properties storage
    PreferenceMergeListener listener = aLogger::info;
    try {
      // IllegalAccessException is caught below because the key scan can fail on access to the
      // class's fields.
      List<PreferenceKey<?>> keyList = new PreferenceKeyScanner(CommunicationPreferences.class).getList();
      PreferenceDefaults preferenceDefaults =
          new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), listener); preferenceDefaults.addDefaults(keyList);
    } catch (IllegalArgumentException | IllegalAccessException e) {
      // A failure here is only logged, so start goes on to register the manager.
      aLogger.error("Failed to initiate default properties: " + e.getMessage(), e);
    }

    // By OSGi rules this is null when no ESSFacadeProvider is registered at the time start runs.
    ServiceReference<ESSFacadeProvider> essFacadeServiceReference = aContext.getServiceReference(ESSFacadeProvider.class);
    if (essFacadeServiceReference != null) {
      ESSFacadeProvider essFacadeProvider = aContext.getService(essFacadeServiceReference);
      CommunicationManagerImpl communicationManager = new CommunicationManagerImpl(essFacadeProvider);
      // No service properties are passed, so consumers find the manager by its interface alone.
      aServiceRegistration = aContext.registerService(CommunicationManager.class, communicationManager, null);
      aLogger.info("ESS communication manager started...");
    } else {
      // Nothing retries later, so the bundle stays started without a CommunicationManager service.
      aLogger.error(CommunicationManagerErrorCodes.EC_BC_007, "Failed to start ESS communication manager, no ESS facade available.");
    }

  }

  @Override
  public void stop(BundleContext aContext) throws Exception {

    // Guards the case where start logged the missing facade and registered nothing.
    if (aServiceRegistration != null) {
      aLogger.info("Stopping ESS communication manager...");
      aServiceRegistration.unregister();
    }
  }

}
