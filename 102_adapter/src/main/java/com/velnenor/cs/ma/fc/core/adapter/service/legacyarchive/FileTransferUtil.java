package com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive;

import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.UserCanceledException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for transferring file data between files and streams.
 */
public class FileTransferUtil {

    static final int BUFFERSIZE = 96000;

    /**
     * Writes all data from an InputStream to a file.
     * 
     * @param input The data source.
     * @param output The data destination file.
     * @param bytesToRead The number of bytes to read from the source.
     * @param progess Progress monitoring info.
     * @throws IOException If an I/O error occurs.
     * @throws UserCanceledException If the user aborted the operation.
     */
    static void writeToFile(InputStream input, File output, long bytesToRead,
            BytesToProgress progess) throws IOException, UserCanceledException {
        byte[] buffer = new byte[BUFFERSIZE];

        long totalRead = 0;
        long bytesRemaining = bytesToRead;
        // The first read is capped at the bytes wanted, so the next file's data in the stream is
        // never consumed. The cast is safe because the value is at most BUFFERSIZE.
        int attemptToRead = (int)Math.min(BUFFERSIZE, bytesRemaining);
        
        BufferedOutputStream bufOut
                = new BufferedOutputStream(new FileOutputStream(output));
        try {
            int bytesRead = 0;
            
            // The remaining count is checked first, so no extra read is made once the file is
            // complete. End of stream stops the loop early.
            while (bytesRemaining > 0
                    && (bytesRead = input.read(buffer, 0, attemptToRead)) != -1) {
                progess.throwIfCanceled("File operation canceled.");
                totalRead += bytesRead;
                bufOut.write(buffer, 0, bytesRead);
                bytesRemaining -= bytesRead;
                attemptToRead = (int)Math.min(BUFFERSIZE, bytesRemaining);
                progess.workedBytes(bytesRead);
            }
            
            // A shortfall means the stream ended before the declared size, so a partial target
            // file has been written.
            if (bytesRemaining != 0) {
                throw new IOException("Only read" + totalRead + " bytes, "
                        + "expected " + bytesToRead);
            }
        } finally {
            bufOut.close();
        }
    }

    /**
     * Writes all data from a file to an OutputStream.
     * 
     * @param input The data source file.
     * @param output The data destination.
     * @param progess Progress monitoring info.
     * @throws IOException If an I/O error occurs.
     * @throws UserCanceledException If the user aborted the operation.
     */
    static void writeToStream(File input, OutputStream output,
            BytesToProgress progess) throws IOException, UserCanceledException {
        byte[] buffer = new byte[BUFFERSIZE];

        long totalRead = 0;
        long bytesToRead = input.length();
        
        BufferedInputStream bufIn
                = new BufferedInputStream(new FileInputStream(input));
        try {
            int bytesRead = 0;
    
            // The whole file is copied whatever its size, so the header's FileSize only holds if
            // the file does not change between the length call and this copy.
            while ((bytesRead = bufIn.read(buffer)) != -1) {
                progess.throwIfCanceled("File operation canceled.");
                totalRead += bytesRead;
                output.write(buffer, 0, bytesRead);
                progess.workedBytes(bytesRead);
            }
            
            // length is read again here, so a file that grew or shrank during the copy is caught
            // as a mismatch.
            if (totalRead != input.length()) {
                throw new IOException("Only read" + totalRead + " bytes, "
                        + "expected " + bytesToRead + " from " + input);
            }
        } finally {
            bufIn.close();
        }
    }
    
    
}
