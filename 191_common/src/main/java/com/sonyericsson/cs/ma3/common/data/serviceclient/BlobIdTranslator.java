package com.sonyericsson.cs.ma3.common.data.serviceclient;

/**
 * Builds the identifiers (local file names) of the blobs: the contents of the service files and
 * the icons.
 */
public final class BlobIdTranslator {

    /** The prefix of the icon blob identifiers; icon files are found by it. */
    private static final String ICON_PREFIX = "ICON_";

    /** Separates the parts of an icon blob identifier. */
    private static final String SEPARATOR = "_";

    /**
     * Private constructor, only static methods.
     */
    private BlobIdTranslator() {
        // Nothing to do
    }

    /**
     * Builds the identifier of the content of a file: "FILE_&lt;server id of the content&gt;", the
     * file name of the content in the local blob repository and the file storage.
     *
     * @param pFileSynch the file
     * @return the identifier of the content
     */
    public static String buildBlobIdentifier(DataFileSynch pFileSynch) {
        return "FILE_" + pFileSynch.getFileContentInfoId();
    }

    /**
     * Builds the identifier of an icon: "ICON_&lt;icon id&gt;_&lt;last updated&gt;".
     *
     * @param pIcon the icon
     * @return the identifier of the icon
     */
    public static String buildIconBlobIdentifier(DataIcon pIcon) {
        return buildIconBlobIdentifier(pIcon.getIconId(), pIcon.getIconLastUpdated());
    }

    /**
     * Builds the identifier of an icon: "ICON_&lt;icon id&gt;_&lt;last updated&gt;".
     *
     * @param pIconId the server id of the icon
     * @param pIconLastUpdated when the icon was last updated on the server
     * @return the identifier of the icon
     */
    public static String buildIconBlobIdentifier(long pIconId, long pIconLastUpdated) {
        return ICON_PREFIX + pIconId + SEPARATOR + pIconLastUpdated;
    }
}
