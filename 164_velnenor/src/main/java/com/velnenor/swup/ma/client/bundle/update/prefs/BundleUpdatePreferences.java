package com.velnenor.swup.ma.client.bundle.update.prefs;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.io.File;

/**
 * Class which defines the bundle update preferences.
 *
 */
public final class BundleUpdatePreferences {

	private static final String BUNDLE_DIR_NAME = "bundles";

	/**
	 * The bundle directory path.
	 */
	public static final String BUNDLE_DIR_PATH = getApplicationDirectory() + ".." + File.separator + BUNDLE_DIR_NAME;

	/**
	 *  Enables to auto update from command line.
	 */
	public static final PreferenceKey<Boolean> ENABLE_CMD_LINE_MGMNT =
			new PreferenceKey<Boolean>("bundle.update", "enable.cmd", false, PreferenceKey.ScopeType.DEFAULT);
	/**
	 *  Points to the location of the bundle directory.
	 */
	public static final PreferenceKey<String> BUNDLE_DIR =
			new PreferenceKey<String>("bundle.update", "default.bundle.dir", BUNDLE_DIR_PATH, PreferenceKey.ScopeType.DEFAULT);
	/**
	 * Enables Bundle Updates
	 */
	public static final PreferenceKey<Boolean> ENABLE_UPDATES =
			new PreferenceKey<Boolean>("bundle.update", "enable", true, PreferenceKey.ScopeType.DEFAULT);

	private BundleUpdatePreferences() {
		// empty on purpose
	}

	/**
	 * The installation directory path.
	 *
	 * @return The application directory path.
	 */
	private static String getApplicationDirectory() {
		// Runs once during class initialisation, because BUNDLE_DIR_PATH is a static constant. It
		// also creates the directory as a side effect.
		String wPath = System.getProperty("osgi.configuration.area");
		// If OSGi not available, then fallback to current dir, otherwise use it
		String wDataPath = wPath == null ? "" : wPath;
		// Strips the URL prefix so the value can be used as a file system path.
		wDataPath = wDataPath.replace("file:", "");
		File wDataFolder = new File(wDataPath);
		if (!wDataFolder.exists()) {
			// Make sure that target directory exists
			wDataFolder.mkdirs();
		}

		return wDataPath;
	}
}
