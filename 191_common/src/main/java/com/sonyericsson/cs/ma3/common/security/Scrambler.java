package com.sonyericsson.cs.ma3.common.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Scrambles texts so that they are not sent as plain text, and descrambles them again. This is an
 * obfuscation, not an encryption: the bytes of the text are reversed and XOR:ed with a fixed mask,
 * and the result is Base64 encoded.
 */
public class Scrambler {

    /** The mask XOR:ed onto every byte. */
    private static final int MASK = 0x5A;

    /**
     * Scrambles a text.
     *
     * @param pText the text, may be <code>null</code>
     * @return the scrambled text, or <code>null</code> for <code>null</code>
     */
    public String scramble(String pText) {
        if (pText == null) {
            return null;
        }
        byte[] vBytes = pText.getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(transform(vBytes));
    }

    /**
     * Descrambles a text scrambled by {@link #scramble(String)}.
     *
     * @param pScrambled the scrambled text, may be <code>null</code>
     * @return the text, or <code>null</code> for <code>null</code>
     * @throws IllegalArgumentException if the text is not a scrambled text
     */
    public String descramble(String pScrambled) {
        if (pScrambled == null) {
            return null;
        }
        byte[] vBytes = Base64.getDecoder().decode(pScrambled);
        return new String(transform(vBytes), StandardCharsets.UTF_8);
    }

    /**
     * Reverses the bytes and XOR:s them with the mask; applying it twice gives the input back.
     */
    private static byte[] transform(byte[] pBytes) {
        byte[] vResult = new byte[pBytes.length];
        for (int i = 0; i < pBytes.length; i++) {
            vResult[pBytes.length - 1 - i] = (byte) (pBytes[i] ^ MASK);
        }
        return vResult;
    }
}
