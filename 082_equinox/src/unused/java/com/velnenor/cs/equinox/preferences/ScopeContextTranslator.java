/*
 * Maps each PreferenceKey scope type to a fresh Equinox scope context; DEFAULT, CONFIG and
 * INSTANCE have matching contexts and any other value yields null.
 */
package com.velnenor.cs.equinox.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class ScopeContextTranslator {

    public static IScopeContext getScopeContext(final PreferenceKey.ScopeType scopeType) {
        // A null scopeType throws NullPointerException at the switch.
        switch (scopeType) {
            case DEFAULT:
                return new DefaultScope();
            case CONFIG:
                return new ConfigurationScope();
            case INSTANCE:
                return new InstanceScope();
            default:
                return null;
        }
    }

    /**
     * The private constructor stops this static-only helper from being instantiated.
     */
    private ScopeContextTranslator() {}
}
