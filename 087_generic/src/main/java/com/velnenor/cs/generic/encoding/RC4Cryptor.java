package com.velnenor.cs.generic.encoding;

/**
 * The RC4 stream cipher. Encrypting and decrypting are the same operation: each byte is combined
 * with the next byte of the key stream.
 */
public class RC4Cryptor {

    private final byte[] state = new byte[256];
    private int x;
    private int y;

    /**
     * Sets up the key stream for the key (the RC4 key scheduling).
     *
     * @param key the key, 1 to 256 bytes
     */
    public void init(byte[] key) {
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        x = 0;
        y = 0;

        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (state[i] & 0xff) + (key[i % key.length] & 0xff)) & 0xff;
            byte tmp = state[i];
            state[i] = state[j];
            state[j] = tmp;
        }
    }

    /**
     * Encrypts or decrypts one byte.
     *
     * @param in the byte
     * @return the byte combined with the next key stream byte
     */
    public byte returnByte(byte in) {
        x = (x + 1) & 0xff;
        y = (y + (state[x] & 0xff)) & 0xff;
        byte tmp = state[x];
        state[x] = state[y];
        state[y] = tmp;
        return (byte) (in ^ state[((state[x] & 0xff) + (state[y] & 0xff)) & 0xff]);
    }

    /**
     * Encrypts or decrypts len bytes of in from inOff into out from outOff.
     */
    public void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        for (int i = 0; i < len; i++) {
            out[outOff + i] = returnByte(in[inOff + i]);
        }
    }
}
