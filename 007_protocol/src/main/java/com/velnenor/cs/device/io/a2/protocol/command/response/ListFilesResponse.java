/*
 * Collects a device reply listing files as one raw byte array and parses it on demand.
 * decodeFromStream gathers the stream in 4096-byte chunks; getFiles walks the array, decoding one
 * UTF-16LE name per entry and skipping 14 bytes of fields besides the name. encodeToStream writes
 * nothing.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Response to the command {@link ListFilesRequest}.
 *
 */
public class ListFilesResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    private byte[] aFiles;

    private ListFilesResponse(byte[] pFiles) throws ProtocolException {
        super(45, true);
        aFiles = pFiles;
    }

    /**
     * Get the list of files.
     * @return the list of files.
     */
    public String[] getFiles() {
        int lOffset = 0;
        String lFile;

        ArrayList<String> lFiles = new ArrayList<String>();

        // The offset grows by at least 14 per pass, so the loop ends; an empty reply gives an
        // empty array.
        while (lOffset < aFiles.length) {
            lFile = ByteUtils.bytesToString(ByteUtils.getSubByteArray(aFiles, lOffset,
                        aFiles.length -
                    lOffset),
                    StandardCharset.UTF_16LE_CHARSET,
                    true);
            // Entry size is twice the name's char count plus 14, four more than a directory entry:
            // the name "a.txt" moves the offset by 5*2 + 4 + 4 + 2 + 4 = 24 bytes.
            lFiles.add(lFile);

            // length string + length field + folder flag + timestamp
            lOffset = lOffset + lFile.length() * 2 + 4 + 4 + 2 + 4;
        }

        return lFiles.toArray(new String[lFiles.size()]);
    }

    @Override
    public void encodeToStream(OutputStream pOutput) {
        // Not used
    }

    public static ListFilesResponse decodeFromStream(InputStream pInput)
            throws IOException {
        byte[] lTempArray = new byte[4096];
        byte[] lReturnArray = new byte[0];
        int lBytesRead = 0;

        // Read all responses from the device
        lBytesRead = StreamUtils.fillArray(pInput, lTempArray);
        // Reading continues only while a chunk comes back full; the last, shorter fill is trimmed
        // to its count and appended after the loop.
        while (lBytesRead == lTempArray.length) {
            lReturnArray = ByteUtils.concatenateByteArrays(lReturnArray, lTempArray);
            lBytesRead = StreamUtils.fillArray(pInput, lTempArray);
        }   //while
        lReturnArray = ByteUtils.concatenateByteArrays(lReturnArray,
                ByteUtils.getSubByteArray(lTempArray, 0, lBytesRead));

        return new ListFilesResponse(lReturnArray);
    }
}
