package com.velnenor.swup.ecs.tracking.impl;

import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class for checksum calculation.
 */
final class ChecksumCalculator {
    private static final String CHECKSUM_START_TAG = "<checksum>";
    private static final String CHECKSUM_END_TAG = "</checksum>";

    /**
     * Regexp for the checksum. Needs the "?" so that it doesn't read over more than one tag pair.
     */
    private static final String CHECKSUM_REGEXP = CHECKSUM_START_TAG + ".*?" + CHECKSUM_END_TAG;

    private final String aAlgorithm;
    private final String aEncryptionKey;

    /**
     * Create a ChecksumCalculator object which can calculate checksums.
     *
     * @param aAlgorithm     MAC algorithm used for creation of the checksums
     * @param aEncryptionKey encryption key used for creation of the checksums
     */
    ChecksumCalculator(String aAlgorithm, String aEncryptionKey) {
        this.aAlgorithm = aAlgorithm;
        this.aEncryptionKey = aEncryptionKey;
    }

    /**
     * Calculates the checksum for a String, e.g. an XML document.
     *
     * @param aChecksumContent the string to calculate the checksum for
     * @return the resulting checksum in string form
     */
    String calculateChecksum(String aChecksumContent) {
        try {
            // The key string is turned into bytes as UTF-8; a key built on the other side must use
            // the same encoding.
            byte[] key = aEncryptionKey.getBytes(Charsets.UTF_8);
            SecretKeySpec keySpec = new SecretKeySpec(key, aAlgorithm);
            Mac mac = Mac.getInstance(aAlgorithm);
            mac.init(keySpec);

            // The checksum element is removed before hashing, so a document hashes to the same
            // value before and after its checksum is inserted.
            String content = aChecksumContent.replaceAll(CHECKSUM_REGEXP, "");
            // All whitespace is dropped as well, so reformatting or re-indenting the XML does not
            // change the checksum.
            content = CharMatcher.whitespace().removeFrom(content);
            byte[] digest = mac.doFinal(content.getBytes(Charsets.UTF_8));

            final String encodedDigest = BaseEncoding.base64().encode(digest);
            // Encoding to UTF-8 and decoding straight back gives a string equal to the Base64
            // text.
            return new String(encodedDigest.getBytes(Charsets.UTF_8), Charsets.UTF_8);

        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(aAlgorithm + " not supported on system", e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("Invalid encryption key", e);
        }
    }

    /**
     * Updates the checksum for a String, e.g. an XML document.
     *
     * @param aContent       a string containing a checksum.
     * @param aCalculatedSum the new checksum that should be inserted into the content
     * @return the updated string in string form
     */
    String updateChecksum(String aContent, String aCalculatedSum) {
        // Every checksum element in the content is replaced; content with no such element is
        // returned unchanged.
        return aContent.replaceAll(CHECKSUM_REGEXP, CHECKSUM_START_TAG + aCalculatedSum + CHECKSUM_END_TAG);
    }

}
