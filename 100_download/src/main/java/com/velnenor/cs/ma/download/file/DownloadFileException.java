/*
 * Checked exception whose message is the given text followed by " File Id: " and the failed file's
 * id.
 */
package com.velnenor.cs.ma.download.file;

public class DownloadFileException extends Exception {

    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = 1L;

    public DownloadFileException(String pMessage, String pFailedFileId) {
        super(pMessage + " File Id: " + pFailedFileId);
    }
}
