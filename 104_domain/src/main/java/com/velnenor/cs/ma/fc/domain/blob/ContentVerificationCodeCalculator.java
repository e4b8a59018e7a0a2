package com.velnenor.cs.ma.fc.domain.blob;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calculates the content verification code of a file: a secure hash-code of the file data, folded
 * to a long. The code is calculated when a file is stored and again when it is used, so that
 * corrupt content is found; the same data always gives the same code.
 */
public class ContentVerificationCodeCalculator {

    private static final String DIGEST_ALGORITHM = "SHA-256";

    private static final int BUFFER_SIZE = 64 * 1024;

    private final File aFile;

    /**
     * @param pFile the file whose content the code is calculated from
     */
    public ContentVerificationCodeCalculator(final File pFile) {
        aFile = pFile;
    }

    /**
     * Reads the whole file and calculates the code of its content.
     *
     * @return the first 8 bytes of the SHA-256 digest of the file data, big-endian, as a long
     * @throws IOException if the file cannot be read
     */
    public long createContentVerificationCode() throws IOException {
        final MessageDigest vDigest;
        try {
            vDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(DIGEST_ALGORITHM + " is not available", e);
        }

        try (InputStream vStream = new BufferedInputStream(new FileInputStream(aFile), BUFFER_SIZE)) {
            final byte[] vBuffer = new byte[BUFFER_SIZE];
            int vRead;
            while ((vRead = vStream.read(vBuffer)) != -1) {
                vDigest.update(vBuffer, 0, vRead);
            }
        }

        final byte[] vHash = vDigest.digest();
        long vCode = 0L;
        for (int i = 0; i < Long.BYTES; i++) {
            vCode = (vCode << 8) | (vHash[i] & 0xFFL);
        }
        return vCode;
    }
}
