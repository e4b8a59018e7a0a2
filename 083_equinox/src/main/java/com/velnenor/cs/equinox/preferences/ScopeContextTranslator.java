/*
 * Maps the PreferenceKey.ScopeType values onto the Equinox singleton scope contexts that are used
 * to locate preference nodes.
 */
package com.velnenor.cs.equinox.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class ScopeContextTranslator {

    private ScopeContextTranslator() {

    }

    public static IScopeContext getScopeContext(PreferenceKey.ScopeType pScopeType) {

        switch (pScopeType) {
            case DEFAULT:
                return DefaultScope.INSTANCE;
            case CONFIG:
                return ConfigurationScope.INSTANCE;
            case INSTANCE:
                return InstanceScope.INSTANCE;
            // Any other scope type yields null, and a null pScopeType throws NullPointerException
            // at the switch.
            default:
                return null;
        }

    }
}
