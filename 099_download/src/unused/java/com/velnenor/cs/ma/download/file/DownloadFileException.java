package com.velnenor.cs.ma.download.file;

public class DownloadFileException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>DownloadFileException</code> with a standard message text
     * and adds info about the file id for which the download failed.
     *
     * @param message the standard text stating the reason for the failed download
     * @param fileId the file id for the download that failed
     */
    public DownloadFileException(String message, String fileId) {
        // String.valueOf turns a null message into the text "null" rather than throwing.
        super(new StringBuilder(String.valueOf(message))
            .append(" File Id: ")
            .append(fileId)
            .toString());
    }

}
