/*
 * Registers default values for the service-log preference keys when the bundle starts, and keeps
 * the started activator in a static field for getDefault. start first stores itself, then scans
 * ServiceLogPreferences for its keys and passes them to PreferenceDefaults with the storage
 * service. The two caught exceptions are logged rather than rethrown, so start still completes.
 */
package com.velnenor.cs.ma3.serviceclient.core;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.ServiceLogPreferences;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	private static Activator aPlugin;

	@Override
	public void start(BundleContext context) {
		aPlugin = this;
		// The method reference forwards each merge message to the logger at info level.
		PreferenceMergeListener mergeListener = aLogger::info;
		try {
			new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), mergeListener)//
					.addDefaults(new PreferenceKeyScanner(ServiceLogPreferences.class)//
							.getList());
		} catch (IllegalArgumentException | IllegalAccessException e) {
			aLogger.error("Failed to initiate default properties: " + e.getMessage(), e);
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

	/**
	 * @return instance object for this class
	 */
	public static Activator getDefault() {
		// Returns null until start has run.
		return aPlugin;
	}

}
