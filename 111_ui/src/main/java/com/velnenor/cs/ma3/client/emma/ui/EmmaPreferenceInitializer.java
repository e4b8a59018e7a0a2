/*
 * Writes the plugin's default preference values into the DefaultScope node, keyed by the
 * EmmaPreferenceKeys constants.
 */
package com.velnenor.cs.ma3.client.emma.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

@SuppressWarnings("javadoc")
public class EmmaPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		Preferences vNode = DefaultScope.INSTANCE.getNode("com.velnenor.cs.ma3.client.emma.ui");

		vNode.putBoolean(EmmaPreferenceKeys.MAIN_TOOLBAR_VISIBLE, true);
		vNode.putBoolean(EmmaPreferenceKeys.EXPAND_SERVICE_LOG, true);
		vNode.putBoolean(EmmaPreferenceKeys.P2P_ENABLED, true);
		vNode.put(EmmaPreferenceKeys.P2P_MULTICAST_CONFIG, "239.255.0.2:45588 120");
		vNode.putInt(EmmaPreferenceKeys.P2P_SERVER_PORT, 45589);

		// One character per column: "011111000" hides the first column and the last three of nine,
		// leaving columns 1 through 5 visible.
		vNode.put(EmmaPreferenceKeys.SERVICE_LIST_COLUMNS, "011111000");
		// In "111111100" the first seven columns show and the last two are hidden.
		vNode.put(EmmaPreferenceKeys.MANAGE_LOCAL_SERVICES_COLUMNS, "111111100");
		vNode.put(EmmaPreferenceKeys.DOWNLOAD_SERVICES_COLUMNS, "111111100");

		vNode.put(EmmaPreferenceKeys.EXTRACTION_STRUCTURE_PATTERN, "{type}/{spasId}/{version}/{file}");
		vNode.put(EmmaPreferenceKeys.EXTRACTION_STRUCTURE_FOLDER, "");
	}

}
