package com.velnenor.cs.generic.bytes;

/**
 * Scrambler that is swapping bytes and applying XOR operations
 *
 * <p>Given a byte array indexed from {@code 0x00} to {@code 0x07}:
 *
 * <pre>
 * pBytes[0x0] = 0x01;
 * pBytes[0x1] = 0x02;
 * pBytes[0x2] = 0x03;
 * pBytes[0x3] = 0x04;
 * pBytes[0x4] = 0x05;
 * pBytes[0x5] = 0x06;
 * pBytes[0x6] = 0x07;
 * pBytes[0x7] = 0x08;
 * </pre>
 *
 * Scrambling it through this method produces the array:
 *
 * <pre>
 * ba[0x0] = 0x04;
 * ba[0x1] = 0x60;
 * ba[0x2] = 0x08;
 * ba[0x3] = 0xF8;
 * ba[0x4] = 0x03;
 * ba[0x5] = 0x02;
 * ba[0x6] = 0xFE;
 * ba[0x7] = 0xAF;
 * </pre>
 *
 */
public final class BytesScrambler {
    private BytesScrambler() {
        // Hidden
    }

    /**
     * Scramble eight bytes
     *
     * @param pInBytes Bytes to scramble
     * @return Scrambled bytes
     */
    public static byte[] scrambleEightBytes(final byte[] pInBytes) {
        byte[] vScrambled = null;
        if (pInBytes != null && pInBytes.length >= 8) {
            vScrambled = pInBytes;

            // The swaps work in place, so the caller's array is changed and the same array is
            // returned. Only the first eight bytes are touched.
            vScrambled = swapBytes(vScrambled, 0, 3);
            vScrambled = swapBytes(vScrambled, 1, 5);
            vScrambled = swapBytes(vScrambled, 2, 7);
            // The order matters because positions 3 and 7 each take part in two swaps.
            // unscrambleEightBytes undoes them in reverse order.
            vScrambled = swapBytes(vScrambled, 4, 7);
            vScrambled = swapBytes(vScrambled, 3, 6);

            //Swaps the nibbles of byte 1
            vScrambled[1] = swapNibbles(vScrambled[1]);

            //Inverts all bits for some bytes
            vScrambled[3] ^= 0xFF;
            vScrambled[6] ^= 0xFF;

            //We made sure we have a long -> we know we can invert bits for these.
            vScrambled[7] = swapNibbles(vScrambled[7]);
            // Compound assignment narrows back to byte, so the XOR flips all eight bits without a
            // cast.
            vScrambled[7] ^= 0xFF;
        }

        return vScrambled;
    }

    /**
     * Unscramble already scrambled eight bytes
     *
     * @param pScrambled Scrambled eight bytes to unscramble
     * @return Unscrambled data
     */
    public static byte[] unscrambleEightBytes(final byte[] pScrambled) {
        byte[] vUnScrambled = null;
        // Only null is checked here. The array must still hold at least eight bytes, and it is
        // changed in place.
        if (pScrambled != null) {
            vUnScrambled = pScrambled;

            //Undo the inversion and nibble swap of byte 7
            vUnScrambled[7] ^= 0xFF;
            vUnScrambled[7] = swapNibbles(vUnScrambled[7]);

            //Inverts all bits for some bytes
            vUnScrambled[6] ^= 0xFF;
            vUnScrambled[3] ^= 0xFF;

            //Swaps the nibbles of byte 1
            vUnScrambled[1] = swapNibbles(vUnScrambled[1]);

            vUnScrambled = swapBytes(vUnScrambled, 3, 6);
            vUnScrambled = swapBytes(vUnScrambled, 4, 7);
            vUnScrambled = swapBytes(vUnScrambled, 2, 7);
            vUnScrambled = swapBytes(vUnScrambled, 1, 5);
            vUnScrambled = swapBytes(vUnScrambled, 0, 3);
        }
        return vUnScrambled;
    }

    private static byte[] swapBytes(final byte[] pInBytes, final int pSwapCh1, final int pSwapCh2) {
        byte[] vSwappedBytes = pInBytes;
        final byte vTemp = vSwappedBytes[pSwapCh1];

        vSwappedBytes[pSwapCh1] = vSwappedBytes[pSwapCh2];
        vSwappedBytes[pSwapCh2] = vTemp;

        return vSwappedBytes;
    }

    private static byte swapNibbles(final byte pInByte) {
        // The mask removes sign extension from the right shift of a negative byte. Example: 0xA5
        // becomes 0x5A.
        final byte vOne = (byte)((pInByte >> 4) & 0x0F);
        final byte vTwo = (byte)((pInByte & 0x0F) << 4);
        return (byte)(vOne | vTwo);
    }
}
