package com.velnenor.cs.ma.fc.core.hardware;

import com.google.common.base.Preconditions;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Converts input data into a unique id through applying cryptographic hash function to the data and
 * converting the resulting data into a hex string.
 */
public class HardwareIdBuilder {

    /** An enumeration of cryptographic hash functions available to use with this builder */
    public enum DigestAlgorithm {
        MD5("MD5"),
        SHA_1("SHA-1"),
        SHA_256("SHA-256");

        private final String aAlgorithm;

        DigestAlgorithm(final String pAlgorithm) {
            aAlgorithm = pAlgorithm;
        }

        public String getAlgorithm() {
            return aAlgorithm;
        }
    }

    private byte[] aSalt = null;
    private final ByteArrayOutputStream aDataOutputStream = new ByteArrayOutputStream();
    private MessageDigest aMessageDigest = null;

    /**
     * Sets the salt to use when creating the hardware id.
     *
     * @param pSalt the salt.
     * @return {@code this} to allow chaining.
     */
    public HardwareIdBuilder withSalt(final byte[] pSalt) {
        // The salt is copied, so changes the caller makes to the array afterwards do not alter the
        // id; a null salt throws NullPointerException here.
        aSalt = Arrays.copyOf(pSalt, pSalt.length);
        return this;
    }

    /**
     * Sets the digest algorithm to use when creating the hash.
     *
     * @param pDigestAlgorithm the digest algorithm.
     * @return {@code this} to allow chaining.
     */
    public HardwareIdBuilder withDigestAlgorithm(final DigestAlgorithm pDigestAlgorithm) {
        // Picking an algorithm creates a fresh digest, so calling this again replaces the previous
        // choice.
        aMessageDigest = getMessageDigest(pDigestAlgorithm.getAlgorithm());
        return this;
    }

    /**
     * Sets the input data to use when creating the hash. This data won't be used for the resulting
     * hardware id unless {@link #build()} is called after calling this method. If no data has been
     * set before {@link #build()} an {@link IllegalStateException} will be thrown. Multiple
     * calls to {@link #build()}, following calls to this method, will produce the same id. Calling
     * this method sets the data, replacing any data that may previously have been set.
     *
     * @throws IOException if writing to the data buffer fails.
     */
    public HardwareIdBuilder withData(final byte[] pData) throws IOException {
        // Reset first so this call replaces earlier data rather than appending to it.
        aDataOutputStream.reset();
        aDataOutputStream.write(pData);
        return this;
    }

    /**
     * Adds bytes to the data that is used when creating the hash. Can be called between calls to
     * {@link #withData(byte[])} and subsequent {@link #build()} to affect the resulting hardware
     * id.
     *
     * @throws IOException if the writing to the data buffer fails.
     */
    public HardwareIdBuilder addData(final byte[] pData) throws IOException {
        // Appends without a separator, so adding the byte arrays 01 and 0203 yields the same input
        // as adding 0102 and 03.
        aDataOutputStream.write(pData);
        return this;
    }

    /**
     * Builds the hardware id using the previously supplied salt and hash algorithm. The digest is
     * calculated using the sequential combination of the supplied salt and the data. The data is
     * set using {@link #withData(byte[])} and/or {@link #addData(byte[])}. It is an error to call
     * this method without having specified a salt, digest algorithm and some data.
     *
     * @return the hex-encoded hash matching the supplied salt and data using the supplied digest
     *     algorithm.
     * @throws IllegalStateException if no salt, no digest algorithm or no data was set.
     */
    public String build() {
        // An empty buffer counts as missing data, so withData with an empty array still fails
        // here.
        Preconditions.checkState(
            aSalt != null && aMessageDigest != null && aDataOutputStream.size() != 0,
            "One or more required members are not initialized.");

        // The salt is fed before the data, so the same bytes in another order give a different id.
        // The digest is not reset here; digest() below resets it, which lets a later build() on
        // the same builder repeat the result.
        aMessageDigest.update(aSalt);
        aMessageDigest.update(aDataOutputStream.toByteArray());

        // Each byte becomes hex text, so a SHA-1 result of 20 bytes gives a 40 character id;
        // lowercasing keeps the id stable whatever case the helper produces.
        return bytesToHexString(aMessageDigest.digest()).toLowerCase();
    }

    private static String bytesToHexString(final byte[] pData) {
        final StringBuilder vHexString = new StringBuilder(2 * pData.length);

        for (int vI = 0; vI < pData.length; vI++) {
            vHexString.append(ByteUtils.byteToHexString(pData[vI]));
        }

        return vHexString.toString();
    }

    private static MessageDigest getMessageDigest(final String pAlgorithm) {
        try {
            return MessageDigest.getInstance(pAlgorithm);
        } catch (final NoSuchAlgorithmException vNoSuchAlgorithmException) {
            // Wraps the checked exception so a missing algorithm reaches the caller as an
            // unchecked argument error.
            throw new IllegalArgumentException(vNoSuchAlgorithmException);
        }
    }
}
