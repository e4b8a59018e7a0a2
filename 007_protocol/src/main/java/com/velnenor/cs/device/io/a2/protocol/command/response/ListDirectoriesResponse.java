/*
 * Collects a device reply listing directories as one raw byte array and parses it on demand.
 * decodeFromStream gathers the stream in 4096-byte chunks; getDirectories then walks the array,
 * decoding one UTF-16LE name per entry and skipping a fixed 10 bytes of fields besides the name.
 * encodeToStream writes nothing.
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
 * Response to the command {@link ListDirectoriesRequest}.
 *
 */
public class ListDirectoriesResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    private byte[] aDirectories;

    private ListDirectoriesResponse(byte[] pDirectories) throws ProtocolException {
        super(44, true);
        aDirectories = pDirectories;
    }

    /**
     * Get the list of directories.
     * @return the list of directories.
     */
    public String[] getDirectories() {
        int lOffset = 0;
        String lDirectory;

        ArrayList<String> lDirectories = new ArrayList<String>();

        // Each pass advances the offset by at least 10, so the walk ends once the array is
        // consumed; an empty reply returns an empty array.
        while (lOffset < aDirectories.length) {
            lDirectory = ByteUtils.bytesToString(
                    ByteUtils.getSubByteArray(aDirectories, lOffset, aDirectories.length -
                    lOffset),
                    StandardCharset.UTF_16LE_CHARSET,
                    true);
            // Entry size is twice the name's char count plus 10: the name "abc" moves the offset
            // by 3*2 + 4 + 4 + 2 = 16 bytes.
            lDirectories.add(lDirectory);

            // length string + length field + folder flag
            lOffset = lOffset + lDirectory.length() * 2 + 4 + 4 + 2;
        }

        return lDirectories.toArray(new String[lDirectories.size()]);
    }

    @Override
    public void encodeToStream(OutputStream pOutput) {
        // Not used
    }

    public static ListDirectoriesResponse decodeFromStream(InputStream pInput)
            throws IOException {
        byte[] lTempArray = new byte[4096];
        byte[] lReturnArray = new byte[0];
        int lBytesRead = 0;

        // Read all responses from the device
        lBytesRead = StreamUtils.fillArray(pInput, lTempArray);
        // A full 4096-byte chunk means more may follow; the first short fill ends the loop and
        // only its filled part is appended below. If fillArray fills fully until the stream ends,
        // 10000 bytes arrive as 4096, 4096, then 1808.
        while (lBytesRead == lTempArray.length) {
            lReturnArray = ByteUtils.concatenateByteArrays(lReturnArray, lTempArray);
            lBytesRead = StreamUtils.fillArray(pInput, lTempArray);
        }   //while
        lReturnArray = ByteUtils.concatenateByteArrays(lReturnArray,
                ByteUtils.getSubByteArray(lTempArray, 0, lBytesRead));

        return new ListDirectoriesResponse(lReturnArray);
    }
}
