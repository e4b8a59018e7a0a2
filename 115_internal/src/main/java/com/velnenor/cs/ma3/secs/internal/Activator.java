/*
 * Starts the bundle by loading the two native libraries, registering defaults for the preference
 * keys scanned from SECSPreferences, and then publishing a SECSService backed by a native API
 * bound to the configured server URL. The libraries have to be loaded before any native method of
 * SECSNativeAPIImpl can be called. Any step that throws ends start early, so the service is never
 * registered.
 */
package com.velnenor.cs.ma3.secs.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.secs.SECSService;
import com.velnenor.cs.ma3.secs.internal.security.SECSNativeAPIImpl;
import com.velnenor.cs.ma3.secs.internal.security.SECSServiceImpl;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 *
 */
public class Activator implements BundleActivator
{
  private static final String DLL_NAME_SECS = "SECS";
  private static final String DLL_NAME_WRAPPER = "SECSWrapper";
  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  @Override
  public void start(BundleContext pContext) throws Exception {
    // If either library cannot be found, loadLibrary throws UnsatisfiedLinkError and start stops
    // here before any service exists.
    System.loadLibrary(DLL_NAME_SECS);
    System.loadLibrary(DLL_NAME_WRAPPER);

    PreferenceMergeListener vPrefMergeListener = (pMessage) -> aLogger.info(pMessage);

    PreferenceKeyScanner vPreferenceKeyScanner = new PreferenceKeyScanner(SECSPreferences.class);
    List<PreferenceKey<?>> vList = vPreferenceKeyScanner.getList();
    PreferenceDefaults vPreferenceDefaults = new PreferenceDefaults(PreferenceStorageProvider.getStorageService(),
            vPrefMergeListener);

    vPreferenceDefaults.addDefaults(vList);

    // A null URL makes the SECSNativeAPIImpl constructor throw, which also aborts start.
    SECSService vService = new SECSServiceImpl(new SECSNativeAPIImpl(getAsString(SECSPreferences.SECS_SERVER_URL)));
    pContext.registerService(SECSService.class.getName(), vService, null);

  }

  @Override
  public void stop(BundleContext pContext) throws Exception {
  }

  /**
   * Starts from the key's default and, only when the platform preferences service exists, looks up
   * the key's qualifier and key with that same default, so an unset preference or a missing
   * service both yield the default URL.
   */
  private static String getAsString(PreferenceKey<String> pProp) {
    String vValue = pProp.getDefault();
    IPreferencesService vService = Platform.getPreferencesService();
    if (vService != null) {
      vValue = vService.getString(pProp.getQualifier(), pProp.getKey(), pProp.getDefault(), null);
    }
    return vValue;
  }
}
