/*
 * Implements the SAFER+ block cipher on single 16-byte blocks. The constructor fills the exponent
 * and logarithm tables that every later call reads. makeSaferKey expands a 128, 192 or 256-bit key
 * into a SaferKey of 17, 25 or 33 round keys. encryptSafer and decryptSafer use that key to
 * transform one block into a caller-supplied output array. Encryption reads round-key bytes
 * forward from index 0, while decryption reads them backward from the last byte and undoes each
 * step in reverse order.
 */
package com.velnenor.cs.ma.fc.localdb.crypto;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;

/**
 * Implemenation of SaferPlus algorithm
 */
public class SaferPlusAlgorithm {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * aSE[k] holds 45^k mod 257 for k from 0 to 255, with 256 stored as 0 by the byte mask. aSL is
     * its inverse, so aSL[aSE[k] & 0xFF] == k. Only indices 0 to 255 are written.
     */
    private final byte[] aSE = new byte[257];
    private final byte[] aSL = new byte[257];

    /**
     * Tables are built once per instance, before any key or block call can read them.
     */
    SaferPlusAlgorithm() {
        initSafer();
    }

    /**
     * Initialize the LUTs used for log and exponentiation
     */
    private void initSafer() {
        int quot = 0;
        try {
            // Traced: k=0 stores 1, k=1 stores 45, and k=2 stores 2025 mod 257 = 226.
            for (int i = 1, k = 0; k < 256; ++k) {
                aSE[k] = (byte) (i & 0xFF);
                aSL[aSE[k] & 0xFF] = (byte) k;
                i = (45 * i) % 257;
            }
        } catch (Exception e) {
            aLogger.error(LocalDBErrorCodes.EC_B4_000, "Exception in initSafer.", e);
        }
    }

    /**
     * Method that calculates the rounds keys.
     */
    SaferKey makeSaferKey(byte[] aKey, int aKeyLength) {
        SaferKey saferKey;
        byte[] y = new byte[33];

        // Check for legal key length
        if (!(aKeyLength == 128 || aKeyLength == 192 || aKeyLength == 256)) {
            aLogger.error(LocalDBErrorCodes.EC_B4_001, "Illegal Safer+ key length");
            throw new IllegalArgumentException("Invalid key length for Safer+ key: " + aKeyLength);
        }

        // Create the key object, sized after the aKeyLength parameter
        saferKey = new SaferKey(1 + (aKeyLength / 8));
        // n is the key length in bytes: 16, 24 or 32. A 128-bit key gives SaferKey(17) and n=16.
        // aKey must hold at least n bytes.
        int n = saferKey.getLenght() - 1;
        int keyCounter = 0; // Iterator for keyBytes.

        // Key bytes followed by a parity byte (XOR of all key bytes).
        y[n] = 0;
        for (int i = 0; i < n; ++i) {
            y[i] = aKey[i];
            y[n] ^= y[i];
        }

        // Ki,1
        byte[] keyBytes = saferKey.getKeyBytes();
        // The first round key is the first 16 key bytes, unchanged.
        for (int i = 0; i < 16; ++i) {
            keyBytes[keyCounter++] = y[i];
        }

        // Each further round key i rotates every register byte left by 3, then adds a bias to 16
        // bytes taken cyclically from index i-1. A 128-bit key fills 16 + 16*16 = 272 bytes,
        // exactly 17 round keys.
        for (int i = 2; i <= n + 1; ++i) {
            for (int j = 0; j < n + 1; ++j) {
                y[j] = ROL(y[j], 3);
            }

            byte finalKeyByte;
            if (i < 18) {
                // Ki,i
                for (int k = 0; k < 16; ++k) {
                    // For i below 18, which covers every key of a 128-bit key, the bias is EXP
                    // applied twice to (17i+k+1) masked to 8 bits. The sum is masked so overflow
                    // wraps.
                    finalKeyByte = (byte) ((y[(k + i - 1) % (n + 1)]) + EXP(EXP((17 * i) + k + 1 & 0xFF)) & 0xFF);
                    keyBytes[keyCounter++] = finalKeyByte;
                }
            } else {
                // Ki,i
                for (int k = 0; k < 16; ++k) {
                    // Keys from the 18th on, reached only with 192 or 256-bit keys, add a single
                    // EXP of the same index.
                    finalKeyByte = (byte) ((y[(k + i - 1) % (n + 1)]) + EXP((17 * i) + k + 1 & 0xFF) & 0xFF);
                    keyBytes[keyCounter++] = finalKeyByte;
                }
            }
        }
        return saferKey;
    }

    /**
     * Encrypt the block using the key.
     */
    void encryptSafer(byte[] aInput, SaferKey aKey, byte[] aOutBlock) {
        byte tmp1;
        byte tmp2;
        byte j;
        int bytesPassed = 0;
        int roundCounter = 0;
        byte[] keyBytes = aKey.getKeyBytes();

        // All work happens in aOutBlock, so aInput is left unchanged.
        System.arraycopy(aInput, 0, aOutBlock, 0, 16);

        // Rounds follow the key count, since each round uses two keys plus one final key: 2*8+1 =
        // 17. Any other length runs no rounds and only the final key step.
        switch (aKey.getLenght()) {
        case 17:
            roundCounter = 8;
            break;
        case 25:
            roundCounter = 12;
            break;
        case 33:
            roundCounter = 16;
            break;
        default:
            break;
        }

        while (roundCounter-- > 0) {
            // The round's first key is mixed in as xor, add, add, xor per group of four bytes; +=
            // on a byte wraps modulo 256.
            for (j = 0; j < 16; j += 4) {
                aOutBlock[j] ^= keyBytes[bytesPassed++];
                aOutBlock[j + 1] += keyBytes[bytesPassed++];
                aOutBlock[j + 2] += keyBytes[bytesPassed++];
                aOutBlock[j + 3] ^= keyBytes[bytesPassed++];
            }

            for (j = 0; j < 16; j += 4) {
                // Bytes 0 and 3 of each group pass through EXP and bytes 1 and 2 through LOG. The
                // second key is then combined using the opposite operation to the first key's.
                aOutBlock[j] = (byte) ((EXP(aOutBlock[j]) + keyBytes[bytesPassed++]));
                aOutBlock[j + 1] = (byte) ((LOG(aOutBlock[j + 1]) ^ keyBytes[bytesPassed++]));
                aOutBlock[j + 2] = (byte) ((LOG(aOutBlock[j + 2]) ^ keyBytes[bytesPassed++]));
                aOutBlock[j + 3] = (byte) ((EXP(aOutBlock[j + 3]) + keyBytes[bytesPassed++]));
            }

            // Three permute-and-mix passes plus the PHT after the loop give four PHT layers per
            // round.
            for (j = 0; j < 3; ++j) {
                // Pseudo-Hadamard transform followed by the Armenian shuffle permutation.
                FBLOCK_PHT(aOutBlock);
                tmp1 = aOutBlock[0];
                aOutBlock[0] = aOutBlock[8];
                aOutBlock[8] = aOutBlock[10];
                aOutBlock[10] = aOutBlock[14];
                aOutBlock[14] = aOutBlock[4];
                aOutBlock[4] = aOutBlock[2];
                aOutBlock[2] = aOutBlock[12];
                aOutBlock[12] = tmp1;

                tmp2 = aOutBlock[1];
                aOutBlock[1] = aOutBlock[11];
                aOutBlock[11] = aOutBlock[13];
                aOutBlock[13] = aOutBlock[7];
                aOutBlock[7] = aOutBlock[5];
                aOutBlock[5] = tmp2;

                tmp2 = aOutBlock[3];
                aOutBlock[3] = aOutBlock[15];
                aOutBlock[15] = tmp2;
            }
            FBLOCK_PHT(aOutBlock);
        }

        // Output transform with the last round key; bytesPassed ends at 16 times the key count.
        for (j = 0; j < 16; j += 4) {
            aOutBlock[j] ^= keyBytes[bytesPassed++];
            aOutBlock[j + 1] += keyBytes[bytesPassed++];
            aOutBlock[j + 2] += keyBytes[bytesPassed++];
            aOutBlock[j + 3] ^= keyBytes[bytesPassed++];
        }
    }

    /**
     * Decrypt the block using the key.
     */
    void decryptSafer(byte[] aInput, SaferKey aKey, byte[] aOutBlock) {
        byte tmp1;
        byte tmp2;
        byte j;
        int roundCounter = 0;
        byte[] keyBytes = aKey.getKeyBytes();
        // Starts at the last key byte because decryption consumes key bytes in the reverse of
        // encryption's order.
        int bytesPassed = (aKey.getLenght() * 16) - 1;

        System.arraycopy(aInput, 0, aOutBlock, 0, 16);

        // Undoes the output transform: subtraction reverses the encryption's additions and xor
        // reverses itself.
        for (j = 12; j >= 0; j -= 4) {
            aOutBlock[j + 3] ^= keyBytes[bytesPassed--];
            aOutBlock[j + 2] -= keyBytes[bytesPassed--];
            aOutBlock[j + 1] -= keyBytes[bytesPassed--];
            aOutBlock[j] ^= keyBytes[bytesPassed--];
        }

        switch (aKey.getLenght()) {
        case 17:
            roundCounter = 8;
            break;
        case 25:
            roundCounter = 12;
            break;
        case 33:
            roundCounter = 16;
            break;
        default:
            break;
        }
        while (roundCounter-- > 0) {
            // Mirrors encryption's order: the trailing PHT is undone first, then each permutation
            // is reversed before its PHT is undone.
            FBLOCK_IPHT(aOutBlock);

            for (j = 0; j < 3; ++j) {
                // Runs encryption's cycle 0<-8<-10<-14<-4<-2<-12 backwards, so each byte returns
                // to its earlier slot.
                tmp1 = aOutBlock[0];
                aOutBlock[0] = aOutBlock[12];
                aOutBlock[12] = aOutBlock[2];
                aOutBlock[2] = aOutBlock[4];
                aOutBlock[4] = aOutBlock[14];
                aOutBlock[14] = aOutBlock[10];
                aOutBlock[10] = aOutBlock[8];
                aOutBlock[8] = tmp1;

                tmp2 = aOutBlock[1];
                aOutBlock[1] = aOutBlock[5];
                aOutBlock[5] = aOutBlock[7];
                aOutBlock[7] = aOutBlock[13];
                aOutBlock[13] = aOutBlock[11];
                aOutBlock[11] = tmp2;

                tmp2 = aOutBlock[3];
                aOutBlock[3] = aOutBlock[15];
                aOutBlock[15] = tmp2;
                FBLOCK_IPHT(aOutBlock);
            }

            // The second key is removed before the table lookup. LOG undoes EXP and EXP undoes
            // LOG, because the two tables are inverses.
            for (j = 12; j >= 0; j -= 4) {
                aOutBlock[j + 3] -= keyBytes[bytesPassed--];
                aOutBlock[j + 2] ^= keyBytes[bytesPassed--];
                aOutBlock[j + 1] ^= keyBytes[bytesPassed--];
                aOutBlock[j] -= keyBytes[bytesPassed--];
                aOutBlock[j + 3] = (byte) LOG(aOutBlock[j + 3]);
                aOutBlock[j + 2] = (byte) EXP(aOutBlock[j + 2]);
                aOutBlock[j + 1] = (byte) EXP(aOutBlock[j + 1]);
                aOutBlock[j] = (byte) LOG(aOutBlock[j]);
            }

            // Removes the round's first key, the exact inverse of the round's opening step.
            for (j = 12; j >= 0; j -= 4) {
                aOutBlock[j + 3] ^= keyBytes[bytesPassed--];
                aOutBlock[j + 2] -= keyBytes[bytesPassed--];
                aOutBlock[j + 1] -= keyBytes[bytesPassed--];
                aOutBlock[j] ^= keyBytes[bytesPassed--];
            }
        }
    }

    /**
     * Masking with 0xff before the right shift keeps the sign bits of a negative byte out of the
     * result. Example: 0x81 rotated by 3 gives 0x0C.
     */
    private byte ROL(byte val, int shifts) {
        return (byte) (((val << shifts) | ((val & 0xff) >> (8 - shifts))) & 0xff);
    }

    /**
     * Masking to 0..255 lets a signed byte index the table, so -1 reads entry 255. On an exception
     * it logs and returns 0.
     */
    private int EXP(int aX) {
        int exponentiatedValue = 0;
        try {
            aX &= 0x00FF;
            exponentiatedValue = aSE[aX] & 0x00FF;
        } catch (Exception e) {
            aLogger.error(LocalDBErrorCodes.EC_B4_002, "Error in encryption: Exception in EXP(), x = " + aX, e);
        }
        return exponentiatedValue;
    }

    /**
     * Uses the same masking and error handling as EXP, but reads the logarithm table.
     */
    private int LOG(int aX) {
        int logValue = 0;
        try {
            aX &= 0x00FF;
            logValue = aSL[aX] & 0x00FF;
        } catch (Exception e) {
            aLogger.error(LocalDBErrorCodes.EC_B4_003, "Exception in LOG", e);
        }
        return logValue;
    }

    /**
     * For each pair (a, b), sets b to a+b and then a to 2a+b, all modulo 256. Example: a=3, b=5
     * gives b=8, a=11.
     */
    private void FBLOCK_PHT(byte[] aInOut) {
        aInOut[1] += aInOut[0];
        aInOut[0] += aInOut[1];
        aInOut[3] += aInOut[2];
        aInOut[2] += aInOut[3];
        aInOut[5] += aInOut[4];
        aInOut[4] += aInOut[5];
        aInOut[7] += aInOut[6];
        aInOut[6] += aInOut[7];
        aInOut[9] += aInOut[8];
        aInOut[8] += aInOut[9];
        aInOut[11] += aInOut[10];
        aInOut[10] += aInOut[11];
        aInOut[13] += aInOut[12];
        aInOut[12] += aInOut[13];
        aInOut[15] += aInOut[14];
        aInOut[14] += aInOut[15];
    }

    /**
     * Reverses FBLOCK_PHT pair by pair: a=11, b=8 gives a=3 first, then b=5.
     */
    private void FBLOCK_IPHT(byte[] aInOut) {
        aInOut[0] -= aInOut[1];
        aInOut[1] -= aInOut[0];
        aInOut[2] -= aInOut[3];
        aInOut[3] -= aInOut[2];
        aInOut[4] -= aInOut[5];
        aInOut[5] -= aInOut[4];
        aInOut[6] -= aInOut[7];
        aInOut[7] -= aInOut[6];
        aInOut[8] -= aInOut[9];
        aInOut[9] -= aInOut[8];
        aInOut[10] -= aInOut[11];
        aInOut[11] -= aInOut[10];
        aInOut[12] -= aInOut[13];
        aInOut[13] -= aInOut[12];
        aInOut[14] -= aInOut[15];
        aInOut[15] -= aInOut[14];
    }
}
