package com.velnenor.cs.ma3.client.emma.ui;

@SuppressWarnings("javadoc")
public interface EmmaPreferenceKeys {

	String EXPAND_SERVICE_LOG = "ExpandServiceLog";

	String MAIN_TOOLBAR_VISIBLE = "MainToolbarVisible";

	// One of the Perspective layouts: SideBySide, Compact or Moveable
	String VIEW_LAYOUT = "ViewLayout";

	String P2P_ENABLED = "P2PEnabled";

	/**
	 * No default is set in EmmaPreferenceInitializer, so this key and the dark mode keys below
	 * read as unset until written.
	 */
	String COLLECT_LOG_FILES_PATH = "CollectLogFilesPath";

	String P2P_SERVER_PORT = "P2PServerPort";

	String P2P_MULTICAST_CONFIG = "P2PMulticastConfig";

	// 0 through 8 for each column with one char per column in a bit string, where 0 means hidden
	String SERVICE_LIST_COLUMNS = "ServiceListColumns";

	// 0 through 8 for each column with one char per column in a bit string, where 0 means hidden
	String MANAGE_LOCAL_SERVICES_COLUMNS = "ManageLocalServicesColumns";

	// 0 through 8 for each column with one char per column in a bit string, where 0 means hidden
	String DOWNLOAD_SERVICES_COLUMNS = "DownloadServicesColumns";

	// Pattern for extraction of services from archive
	String EXTRACTION_STRUCTURE_PATTERN = "extraction.structure.pattern";

	String EXTRACTION_STRUCTURE_FOLDER = "extraction.structure.folder";

	String DARK_MODE = "dark.mode";

	String SET_DEFAULT_THEME = "set.default.theme";

	String DARK_MODE_AWAITING_RESTART = "dark.mode.awaiting.restart";
}
