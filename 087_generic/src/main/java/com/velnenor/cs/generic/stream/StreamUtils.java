package com.velnenor.cs.generic.stream;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is utility class for e.g. closing streams and other io related stuff.
 *
 */
public final class StreamUtils {

    /** The logger. **/
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The recommended buffer size. **/
    static final int BUFFER_SIZE = 96000;

    /** Private constructor. **/
    private StreamUtils() {

    }

    /**
     * Closes streams without possible exceptions.
     *
     * @param pCloseables
     *            The streams to be closed.
     */
    public static void closeQuietly(final Closeable... pCloseables) {
        // Every non-null element is tried even when an earlier close failed; failures are only
        // traced.
        for (Closeable vCloseable : pCloseables) {
            if (vCloseable != null) {
                try {
                    vCloseable.close();
                } catch (IOException pIOEx) {
                    aLogger.trace("Failed to close closeable", pIOEx);
                }
            }
        }
    }

    /**
     * Close an InputStream without worrying about exceptions.
     *
     * @param pInputStream
     *            the stream to close
     */
    public static void closeInputStream(final InputStream pInputStream) {
        closeQuietly(pInputStream);
    }

    /**
     * Close an OutputStream without worrying about exceptions.
     *
     * @param pOutputStream
     *            the stream to close
     */
    public static void closeOutputStream(final OutputStream pOutputStream) {
        closeQuietly(pOutputStream);
    }

    /**
     * This method moves all data from input stream to output stream.
     *
     * @param pIs
     *            input stream
     * @param pOs
     *            output stream
     * @param pBufferSize
     *            buffer size
     * @param pCloseStreams
     *            close streams
     * @throws IOException
     *             exception
     */
    public static void inputToOutput(final InputStream pIs, final OutputStream pOs, final int pBufferSize,
            final boolean pCloseStreams) throws IOException {
        inputToOutput(pIs, pOs, pBufferSize, pCloseStreams, null);
    }

    /**
     * This method moves all data from input stream to output stream.
     *
     * @param pIs
     *            input stream
     * @param pOs
     *            output stream
     * @param pBufferSize
     *            buffer size
     * @param pCloseStreams
     *            close streams
     * @param pProgressMonitor
     *            progress monitor, can be null
     * @throws IOException
     *             exception
     */
    public static void inputToOutput(final InputStream pIs, final OutputStream pOs, final int pBufferSize,
            final boolean pCloseStreams, final ProgressMonitor pProgressMonitor) throws IOException {
        // A zero-length pBufferSize makes read return 0 each time, so this loop would never end.
        byte[] vBuffer = new byte[pBufferSize];
        int vNbr = pIs.read(vBuffer);
        while (vNbr >= 0) {
            // A read of 0 bytes writes nothing and loops again; only -1 ends the copy.
            pOs.write(vBuffer, 0, vNbr);
            if (pProgressMonitor != null) {
                pProgressMonitor.worked(vNbr);
            }
            vNbr = pIs.read(vBuffer);
        }

        // Streams are closed only after a full copy; if an IOException is thrown they stay open
        // whatever pCloseStreams says.
        if (pCloseStreams) {
            // The output is closed before the input so buffered data is flushed even if closing
            // the input fails.
            pOs.close();
            pIs.close();
        }
    }

    /**
     * Transfer.
     *
     * @param pIn
     *            the in
     * @param pOut
     *            the out
     * @param pProgress
     *            the progress
     * @param pIncreaseProgress
     *            the increase progress
     * @throws IOException
     *             the IOException
     */
    public static void transfer(final InputStream pIn, final OutputStream pOut, final ProgressMonitor pProgress,
            final boolean pIncreaseProgress) throws IOException {
        final byte[] vBuffer = new byte[BUFFER_SIZE];

        int vReadAmount = 0;

        InputStream vInStream;

        if (pIncreaseProgress) {
            // Progress is tracked while reading, so the monitor counts bytes read even if the
            // following write fails.
            vInStream = new IncreaseProgressInputStream(pIn, pProgress);
        } else {
            // The cast picks the ProgressMonitor constructor; a bare null would be ambiguous
            // between the two constructors.
            vInStream = new IncreaseProgressInputStream(pIn, (ProgressMonitor) null);
        }

        while ((vReadAmount = vInStream.read(vBuffer)) != -1) {
            // Cancellation is checked after each read, so the bytes of the read that saw the
            // cancel are dropped, not written.
            if ((pProgress != null) && pProgress.isCancelable() && pProgress.isCanceled()) {
                throw new UserCanceledException("File transfer cancelled.");
            }
            // Neither stream is flushed or closed here; that stays with the caller.
            pOut.write(vBuffer, 0, vReadAmount);
        }
    }

    /**
     * Perform a round of reads (or sleep in cooldown period according stipulations) until a filled buffer is obtained
     * or
     * eof is reached. Note that this differs somewhat from DataInputStream.readFully(), as this method yields on the
     * thread briefly between reads if 0 bytes were obtained.
     *
     * @param pSource
     *            the Inputstream to read from.
     * @param pDest
     *            the byte[] to fill up.
     * @throws EOFException
     *             if the stream runs out before the byte[] are filled.
     * @throws IOException
     *             if the stream has been ruined.
     */
    public static void transferFully(final InputStream pSource, final byte[] pDest) throws EOFException, IOException {
        int vTotalRead = 0;
        int vRead = 0;
        // A zero-length pDest returns at once without reading.
        while (vTotalRead < pDest.length) {
            vRead = pSource.read(pDest, vTotalRead, pDest.length - vTotalRead);
            // Bytes read before end of stream stay in pDest, but the caller gets only the
            // exception.
            if (vRead < 0) {
                throw new EOFException("The input stream ended when attempting to read the remaining "
                        + (pDest.length - vTotalRead) + " bytes.");
            }
            vTotalRead += vRead;

            // Be gentle and sleep a little if the stream has stopped producing data
            if (vRead == 0) {
                try {
                    // The interrupt is swallowed and the thread's interrupt flag stays cleared.
                    Thread.sleep(50);
                } catch (InterruptedException pIEx) {
                    // Ignore. Instead, we'll read again.
                }
            }
        }
    }

    /**
     * Read a number of bytes from an InputStream. Does not actually store the bytes, only reads them.
     *
     * @param pIn
     *            InputStream to read from.
     * @param pReadLength
     *            Number of bytes.
     * @throws IOException
     *             if read fails or end of stream before reading pReadLength bytes.
     */
    public static void readToVoid(final InputStream pIn, final long pReadLength) throws IOException {
        long vProcessed = 0;
        int vRead = 0;
        byte[] vBuffer = new byte[BUFFER_SIZE];
        while (vProcessed < pReadLength) {
            // Bounded by the remaining length, so no byte beyond pReadLength is consumed. Example:
            // 100000 remaining reads 96000, then 4000.
            int vToRead = (int) Math.min(BUFFER_SIZE, pReadLength - vProcessed);
            vRead = pIn.read(vBuffer, 0, vToRead);
            // A read of 0 does not end the loop; only -1 fails.
            if (vRead == -1) {
                throw new IOException("Could not read more than " + vProcessed + " bytes.");
            }
            vProcessed += vRead;
        }
    }

    /**
     * Read and fill the buffer from an InputStream.
     *
     * @param pInputStream
     *            InputStream to read from.
     * @param pBuffer
     *            Buffer to read into.
     * @return The number of bytes read.
     * @throws IOException
     *             If we are unable to read.
     */
    public static int fillArray(final InputStream pInputStream, final byte[] pBuffer) throws IOException {
        int vNbrRead = 0;
        while (vNbrRead < pBuffer.length) {
            int vRead = pInputStream.read(pBuffer, vNbrRead, pBuffer.length - vNbrRead);
            // Unlike transferFully, end of stream is not an error here; the count so far, possibly
            // less than pBuffer.length, is returned.
            if (vRead < 0) {
                break;
            }
            vNbrRead += vRead;
        }
        return vNbrRead;
    }
}
