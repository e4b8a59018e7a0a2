/*
 * Holds localized UI strings: the static block has Eclipse NLS fill each public static String
 * field from the properties bundle named by BUNDLE_NAME, matching bundle keys to field names.
 */
package com.velnenor.cs.ma.localstorage.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.velnenor.cs.ma.localstorage.internal.messages"; //$NON-NLS-1$

    public static String ImportServiceArchiveDialog_ImportingServices;
    public static String FileStorageImpl_DiskUsage;
    public static String ExtractServiceDialog_MissingParameterInformation;
    public static String ExtractServiceDialog_MultipleFiles;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
