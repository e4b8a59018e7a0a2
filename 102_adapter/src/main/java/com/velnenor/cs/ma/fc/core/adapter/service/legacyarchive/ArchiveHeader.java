package com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Emma Service Archive header. Contains info about contained services and
 * files. The format is:
 * Header start bytes: "ESA1"
 * Header size (4 bytes, int)
 * Header data (see Properties)
 * Archived files (no delimitation)
 */
class ArchiveHeader {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    static final byte[] HEADER_START_BYTES = {'E','S','A','1'};
    static final int DATA_LENGTH_SIZE = 4;

    /**
     * Constant for the archive total length value before it has been written.
     */
    static final int UNKNWON_LENGTH = -1; 

    private final Properties aHeaderData;
    private final int aTotalLength;
    
    /**
     * Reads an ArchiveHeader from an InputStream.
     * @param in The input stream positioned at the start of the header.
     * @return The read archvive header.
     * @throws IOException If an error occurs while reading the data.
     */
    static ArchiveHeader readHeader(InputStream in) throws IOException {
        
        readHeaderStart(in);

        int dataSize = readDataLength(in);
        // A negative length means a corrupt or foreign file, and it would also make the buffer
        // size negative, so it is rejected before any data is read.
        if (dataSize < 0) {
            throw new IOException("The file is not a valid service "
                    + "archive.");
        }
        byte[] headerData = readHeaderData(in, dataSize);
        
        ByteArrayInputStream headerIn = new ByteArrayInputStream(headerData);
        Properties data = new Properties();
        data.load(headerIn);
        
        aLogger.debug("Read header (data size " + dataSize + " bytes)");
        
        // Total header length is the four start bytes plus the four length bytes plus the data, so
        // a 100 byte properties block gives 108. The importer uses this as the offset of the first
        // archived file.
        int totalSize = HEADER_START_BYTES.length + DATA_LENGTH_SIZE + dataSize;
        return new ArchiveHeader(data, totalSize);
    }

    /**
     * Reads the header data from an InputStream, growing the buffer only as
     * data actually arrives.
     * @param in The input stream positioned at the start of the header data.
     * @param length The number of bytes to read.
     * @return The read header data.
     * @throws IOException If an error occurs while reading the data.
     */
    private static byte[] readHeaderData(InputStream in, int length)
            throws IOException {
        // Reading in chunks of at most 8192 bytes means a large length field from a corrupt file
        // only costs memory as bytes actually arrive, not up front.
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream dataOut
                = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            // A read may return fewer bytes than asked, so the loop continues until the full
            // length is read. End of stream before that raises an IOException.
            int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read == -1) {
                throw new IOException("Unexpected end of archive header.");
            }
            dataOut.write(buffer, 0, read);
            remaining -= read;
        }
        return dataOut.toByteArray();
    }

    /**
     * Writes an archive header to an output stream.
     * @param out The output stream.
     * @throws IOException If an I/O error occurred.
     */
    void writeHeader(OutputStream out) throws IOException {
        // The data is encoded first because its byte length has to be written before it.
        byte[] headerData = encodeHeaderData(aHeaderData);
        int dataSize = headerData.length;
        // The length is written as a 4 byte int with the same byte order flag that readDataLength
        // uses, so the two must stay in step.
        byte[] dataSizeBytes = ByteUtils.intToBytes(dataSize, DATA_LENGTH_SIZE, false);        
        out.write(HEADER_START_BYTES);
        out.write(dataSizeBytes);
        out.write(headerData);
        aLogger.debug("Wrote header (data size " + dataSize + " bytes)");
    }

    /**
     * Creates an array of bytes from a Properties object by storing it to an
     * OutputStream.
     * @param data The properties.
     * @return The properties data as encoded bytes.
     */
    static byte[] encodeHeaderData(Properties data) {
        ByteArrayOutputStream headerOut = new ByteArrayOutputStream();
        try {
            // Properties.store writes a comment line and a timestamp line as well. These count in
            // the encoded length and are ignored on load.
            data.store(headerOut, "Emma Service Export");
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw here, so this is turned into an unchecked
            // exception rather than declared.
            throw new RuntimeException("IOException when writing to a "
                    + "ByteArrayOutputStream.");
        }

        return headerOut.toByteArray();
    }
    
    /**
     * Reads the header start bytes from an InputStream.
     * @param in The input stream positioned at the start of the header.
     * @throws IOException If an error occurs while reading the data or it is
     *         not a valid header.
     */
    static void readHeaderStart(InputStream in) throws IOException {
        byte[] startBytes = new byte[HEADER_START_BYTES.length];
        // Exactly four bytes are needed to compare against the start bytes. Any mismatch rejects
        // the file as not a service archive.
        StreamUtils.transferFully(in, startBytes);

        for (int i = 0 ; i < HEADER_START_BYTES.length ; i++) {
            if (startBytes[i] != HEADER_START_BYTES[i]) {
                throw new IOException("The file is not a valid service "
                        + "archive.");
            }
        }
    }
    
    /**
     * Reads the header data length from an InputStream.
     * @param in The input stream positioned at the start of the header length.
     * @return The read length.
     * @throws IOException If an error occurs while reading the data.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    static int readDataLength(InputStream in) throws IOException {
        byte[] dataSizeBytes = new byte[DATA_LENGTH_SIZE];
        StreamUtils.transferFully(in, dataSizeBytes);

        // The result may be negative if the top bit is set. readHeader rejects a negative value.
        final int dataSize = ByteUtils.bytesToInt(dataSizeBytes, false);
        
        return dataSize;
    }
    
    /**
     * Get the total length of this header in bytes, including start bytes,
     * length and data.
     */
    int getTotalLength() {
        return aTotalLength;
    }
    
    /**
     * Returns the header data.
     */
    Properties getHeaderData() {
        return aHeaderData;
    }
    
    /**
     * Creates a new header.
     * @param headerData The Properties containing the header data.
     * @param totalLength The total number of bytes in the header.
     */
    ArchiveHeader(Properties headerData, int totalLength) {
        aHeaderData = headerData;
        aTotalLength = totalLength;
    }
}
