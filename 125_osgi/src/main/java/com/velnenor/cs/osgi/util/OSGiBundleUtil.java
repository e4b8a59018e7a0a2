package com.velnenor.cs.osgi.util;

import org.osgi.framework.Bundle;

/**
 * OSGi bundle utility.
 */
public class OSGiBundleUtil {
    /**
     * Only static helpers; never instantiated.
     */
    private OSGiBundleUtil() {
        // Do not allocate me
    }

    /**
     * Get the version property (if it does not exists return "&lt;unknown&gt;").
     * 
     * @param aBundle
     *            the bundle
     * @return version
     */
    public static String getVersion( final Bundle aBundle ) {
        // Any header value that is not a String, including a missing one, gives "<unknown>".
        final Object version = aBundle.getHeaders().get( "Bundle-Version" );
        if (version instanceof String) {
            return (String) version;
        }
        return "<unknown>";
    }
}
