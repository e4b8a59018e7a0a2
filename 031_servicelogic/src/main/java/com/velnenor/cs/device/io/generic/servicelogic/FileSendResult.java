package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * Result of sending one file to the device: the file, its size and how long the send took. The
 * sender calls {@link #fileSendStart()} before and {@link #fileSendStop()} after a completed send;
 * a send that failed has no stop time and is not successful.
 */
public class FileSendResult {

    private final String aFileName;
    private final long aFileSize;
    private long aStartTime;
    private long aStopTime;
    private boolean aStarted;
    private boolean aStopped;

    /**
     * @param pFileName
     *            the name of the sent file
     * @param pFileSize
     *            the size of the file in bytes
     */
    public FileSendResult(String pFileName, long pFileSize) {
        aFileName = pFileName;
        aFileSize = pFileSize;
    }

    /**
     * Marks the start of the send.
     */
    public void fileSendStart() {
        aStartTime = System.currentTimeMillis();
        aStarted = true;
        aStopped = false;
    }

    /**
     * Marks the end of a completed send.
     */
    public void fileSendStop() {
        aStopTime = System.currentTimeMillis();
        aStopped = true;
    }

    public String getFileName() {
        return aFileName;
    }

    public long getFileSize() {
        return aFileSize;
    }

    /**
     * @return the duration of the send in milliseconds, or 0 if the send was not both started and
     *         stopped
     */
    public long getDuration() {
        if (isSuccessful()) {
            return aStopTime - aStartTime;
        }
        return 0L;
    }

    /**
     * @return true if the send was started and completed
     */
    public boolean isSuccessful() {
        return aStarted && aStopped;
    }
}
