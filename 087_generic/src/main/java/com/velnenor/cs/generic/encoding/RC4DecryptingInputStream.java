/*
 * Wraps an input stream and runs each byte read through one cryptor keyed with a fixed
 * Base64-decoded key, shared by single-byte and bulk reads.
 */
package com.velnenor.cs.generic.encoding;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RC4DecryptingInputStream extends FilterInputStream {

    private final InputStream input;
    private final RC4Cryptor cryptor;

    public RC4DecryptingInputStream(InputStream in) {
        super(in);
        input = in;
        cryptor = new RC4Cryptor();
        cryptor.init(Base64.decode("DoL6FBfnYcNJBjH31Vnz6lKATTaDGe4y"));
    }

    @Override
    public int read() throws IOException {
        int tmp = input.read();
        if (tmp == -1) {
            return -1;
        }
        // Masking to 0..255 keeps a result byte of 0xFF from coming back as -1, the end-of-stream
        // value.
        return cryptor.returnByte((byte) (tmp & 0xff)) & 0xff;
    }

    @Override
    public int read(byte[] outbuffer, int offset, int maxSize) throws IOException {
        byte[] inbuffer = new byte[maxSize];
        int numberOfBytesInOutbuffer = in.read(inbuffer, 0, maxSize);
        if (numberOfBytesInOutbuffer == -1) {
            return -1;
        }
        // Only the bytes actually read, not maxSize, go through the cryptor into outbuffer at
        // offset.
        cryptor.processBytes(inbuffer, 0, numberOfBytesInOutbuffer, outbuffer, offset);
        return numberOfBytesInOutbuffer;
    }
}
