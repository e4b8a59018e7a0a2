/*
 * Holds the preference keys for this bundle: a single server URL key under the "secs" qualifier,
 * with a default value and default scope.
 */
package com.velnenor.cs.ma3.secs.internal;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

public final class SECSPreferences {
  public static final String QUALIFIER = "secs";
  public static final PreferenceKey<String> SECS_SERVER_URL = new PreferenceKey<>(
      QUALIFIER,
      "server.url",
      "https://signing-server.example/dispatch", PreferenceKey.ScopeType.DEFAULT);


  private SECSPreferences () {
    // Not to be instantiated
  }
}
