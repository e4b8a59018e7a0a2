/*
 * Holds the preference key for the tampered device service base URL, grouped under the "tds"
 * qualifier.
 */
package com.velnenor.cs.ma.fc.core.adapter.tampered;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Keys for TDS related preferences.
 */
public class TamperedDevicePreferences
{
   private static final String QUALIFIER = "tds";

   /**
    * Falls back to the built-in query endpoint and is read from configuration scope.
    */
   public static final PreferenceKey<String> BASE_URL = //
            new PreferenceKey<>(QUALIFIER, "base.url", //
                     "http://tds.example/tampered-device-service/query/1/istampered",
                     PreferenceKey.ScopeType.CONFIG);
}
