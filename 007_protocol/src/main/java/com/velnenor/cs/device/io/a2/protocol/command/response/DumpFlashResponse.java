/*
 * Holds the raw bytes of a flash dump response, read from a stream to its end and written back out
 * unchanged. The constructor is private, so decodeFromStream is the only way to build one, and the
 * array passes through ArrayUtils.getByteArrayCopyOrNull both when stored and when getData returns
 * it.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.FlashRelatedApplicationLayerCommand;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of the "DUMP_FLASH" response.
 */
public class DumpFlashResponse extends FlashRelatedApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {

    private byte[] data;

    private DumpFlashResponse(byte[] data) {
        super(0, true);
        this.data = ArrayUtils.getByteArrayCopyOrNull(data);
    }

    @Override
    public void encodeToStream(OutputStream stream) throws IOException {
        // Writes the bytes with no length field, matching decodeFromStream, which takes everything
        // up to the end of the stream.
        stream.write(this.data);
    }

    public static DumpFlashResponse decodeFromStream(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads the whole remaining stream into memory; the data is copied again by the constructor.
        StreamUtils.inputToOutput(stream, buffer, 2048, true);
        return new DumpFlashResponse(buffer.toByteArray());
    }

    public byte[] getData() {
        return ArrayUtils.getByteArrayCopyOrNull(this.data);
    }

}
