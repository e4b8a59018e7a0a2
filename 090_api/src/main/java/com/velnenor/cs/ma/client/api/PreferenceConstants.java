/*
 * Holds the preference scope name and the string keys used to look up preference values.
 */
package com.velnenor.cs.ma.client.api;

public interface PreferenceConstants {

  /* Directories. */

  String ADDONS_PREF_SCOPE_PATH = "addons";

  /* Keys. */
  String MODIFY_IDENTIFIERS_KEY = "EnableModifyIdentifiers";
  String DARK_MODE_KEY          = "DarkMode";
}
