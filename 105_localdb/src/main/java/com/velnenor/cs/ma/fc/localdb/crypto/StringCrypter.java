package com.velnenor.cs.ma.fc.localdb.crypto;

import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.encoding.Base64;

/**
 * Encryption of strings using safer plus
 */
public class StringCrypter {
    private final ByteCrypter aByteCrypter;

    public StringCrypter(byte[] aKeyData) {
        aByteCrypter = new ByteCrypter(aKeyData);
    }

    /**
     * Encrypts a string to a base 64 string
     *
     * @param aStringToEncrypt the string to encrypt
     * @return the encrypted string in base 64
     */
    public String encrypt(String aStringToEncrypt) {
        // A null input yields null here, and likewise in decrypt.
        if (aStringToEncrypt != null) {
            // UTF-8 produces a zero byte only for U+0000, so decrypt returns the whole string
            // unless it contains that character.
            byte[] bytes = aStringToEncrypt.getBytes(StandardCharset.UTF_8_CHARSET);
            return Base64.encodeBytes(aByteCrypter.encryptBytes(bytes));
        }
        return null;
    }

    /**
     * Decrypt the string in base 64 format
     *
     * @param aEncrypted    the encrypted string
     * @return the decrypted string.
     */
    public String decrypt(String aEncrypted) {
        if (aEncrypted != null) {
            byte[] bytes = Base64.decode(aEncrypted);
            bytes = aByteCrypter.decryptBytes(bytes);
            // If the decoded length is not a multiple of 16, decryptBytes returns an empty array
            // and this yields an empty string.
            return new String(bytes, StandardCharset.UTF_8_CHARSET);
        }
        return null;
    }
}
