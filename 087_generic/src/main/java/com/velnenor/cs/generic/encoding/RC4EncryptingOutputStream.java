/*
 * Wraps an output stream and runs every written byte through one cryptor keyed with the same fixed
 * Base64-decoded key as the decrypting stream.
 */
package com.velnenor.cs.generic.encoding;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RC4EncryptingOutputStream extends FilterOutputStream {

    private final OutputStream output;
    private final RC4Cryptor cryptor;

    public RC4EncryptingOutputStream(OutputStream out) {
        super(out);
        output = out;
        cryptor = new RC4Cryptor();
        cryptor.init(Base64.decode("DoL6FBfnYcNJBjH31Vnz6lKATTaDGe4y"));
    }

    @Override
    public void write(int oneByte) throws IOException {
        output.write(cryptor.returnByte((byte) (oneByte & 0xff)));
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // The result goes into a fresh count-sized buffer starting at 0, so writing it whole emits
        // exactly count bytes.
        byte[] outbuffer = new byte[count];
        cryptor.processBytes(buffer, offset, count, outbuffer, 0);
        output.write(outbuffer);
    }

}
