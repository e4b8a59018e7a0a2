/*
 * Holds localized message text that Eclipse NLS loads from a properties bundle into static fields
 * when the class initializes.
 */
package com.velnenor.swup.ub.ga.impl.internal;

import org.eclipse.osgi.util.NLS;

public class GAMessages extends NLS {
    private static final String BUNDLE_NAME = "com.velnenor.swup.ub.ga.impl.internal.ga_messages"; //$NON-NLS-1$

    /**
     * Set from the bundle entry with the same key as this field's name.
     */
    public static String GALanguage;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GAMessages.class);
    }
}
