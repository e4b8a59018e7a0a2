package com.velnenor.cs.ma.fc.localdb.crypto;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;

import java.util.Arrays;

/**
 * Encryption using safer plus
 */
class ByteCrypter {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final SaferPlusAlgorithm aSaferPlus = new SaferPlusAlgorithm();
    private final SaferKey aKey;

    /**
     * Constructor for encrypting bytes
     *
     * @param aKeyData    the encryption key
     */
    ByteCrypter(byte[] aKeyData) {
        // The key bit length comes from the array length. Only 16, 24 or 32 bytes are accepted;
        // any other size makes makeSaferKey throw IllegalArgumentException.
        aKey = aSaferPlus.makeSaferKey(aKeyData, 8 * aKeyData.length);
    }

    /**
     * Encrypts data using SaferPlus chiper.
     * aKeyData must be 128, 192 or 256 bits.
     *
     * @param aDataBytes data to encrypt
     * @return the cryped data as a byte buffer
     */
    byte[] encryptBytes(byte[] aDataBytes) {
        byte[] dataBlock = new byte[16]; // One data block to encrypt.
        byte[] encryptedBytes = new byte[0];
        byte[] srcPart = new byte[16];

        try {
            int k = 0; // Iterator for number bytes encrypted so far in the loop.
            int bytesLeft = aDataBytes.length;
            int i = 0;

            // Calculate the length
            int encryptedLength;
            // This rounds up to whole 16-byte blocks: 20 bytes give 32, 32 give 32, and 0 give an
            // empty result.
            if (aDataBytes.length % 16 == 0) {
                encryptedLength = aDataBytes.length;
            } else {
                encryptedLength = aDataBytes.length + (16 - (aDataBytes.length % 16));
            }
            encryptedBytes = new byte[encryptedLength];

            // Loop through all indata and encrypt it.
            while (k < aDataBytes.length) {
                // Get one block worth of indata.
                for (int j = 0; j < Math.min(bytesLeft, 16); ++j) {
                    srcPart[j] = aDataBytes[k + j];
                }

                // Remainder of indata is shorter then 16 bytes, fill the rest of the block with zeros.
                if (bytesLeft < 16) {
                    // decryptBytes strips this zero padding by cutting at the first zero byte.
                    for (int j = bytesLeft; j < 16; ++j) {
                        srcPart[j] = 0;
                    }
                }
                aSaferPlus.encryptSafer(srcPart, aKey, dataBlock);
                k += 16;
                bytesLeft = aDataBytes.length - k;

                // Copy encrypted data for this block to buffer for all data
                System.arraycopy(dataBlock, 0, encryptedBytes, (i * 16), dataBlock.length);
                ++i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedBytes;
    }

    /**
     * Decrypts data using SaferPlus chiper
     * The data must be a multiple of 16 bytes
     *
     * @param aData   the encrypted data
     * @return the byte array of the decoded data
     */
    byte[] decryptBytes(byte[] aData) {
        // If the data is not multiple of 16 we cannot decrypt it
        if (aData.length % 16 != 0) {
            aLogger.error(LocalDBErrorCodes.EC_B4_004, "Failed to decrypt data. Data is not multiple of 16 bytes.");
            // This returns an empty array rather than null, so StringCrypter.decrypt yields an
            // empty string.
            return new byte[0];
        }

        int numOfBlocks = aData.length / 16;
        byte[] dataBlock = new byte[16]; // One data block to decrypt.
        byte[] srcPart = new byte[16];
        byte[] decryptedBytes = new byte[aData.length]; // May be longer then originally encrypted data due to padding

        // Loop through all indata and decrypt it.
        for (int k = 0; k < numOfBlocks; ++k) {
            // Get one block worth of data to decrypt
            for (int i = 0; i < 16; i++) {
                srcPart[i] = aData[(k * 16) + i];
            }

            aSaferPlus.decryptSafer(srcPart, aKey, dataBlock);

            // Copy block to buffer
            for (int i = 0; i < 16; ++i) {
                decryptedBytes[(k * 16) + i] = dataBlock[i];
            }
        }

        // Remove padding
        byte[] unpadded = decryptedBytes;
        // The output is cut at the first zero byte anywhere, not only in the tail. Data therefore
        // comes back whole only if it contains no zero byte; for example, 5 nonzero bytes encrypt
        // to 16 and decrypt back to 5.
        for (int i = 0; i < decryptedBytes.length; i++) {
            if (decryptedBytes[i] == 0) {
                unpadded = Arrays.copyOf(decryptedBytes, i);
                break;
            }
        }

        return unpadded;
    }
}
