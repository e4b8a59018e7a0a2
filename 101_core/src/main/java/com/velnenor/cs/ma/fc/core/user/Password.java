package com.velnenor.cs.ma.fc.core.user;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * {@link Password} class is immutable
 */
public class Password {

    public static final int PASSWORD_CONSTANT = 3;

    public enum DigestAlgorithm
    {
        /**
         * The length is the hex string length of the digest: 20 bytes gives 40 characters, 32
         * bytes gives 64.
         */
        SHA_1("SHA-1", 40), SHA_256("SHA-256", 64);
        private final String aAlgorithm;
        private final int aAsciiLength;

        private DigestAlgorithm(String pAlgorithm, int pStringLength) {
            this.aAlgorithm = pAlgorithm;
            this.aAsciiLength = pStringLength;
        }

        public String getAlgorithm() {
            return aAlgorithm;
        }

        public int getAsciiLength() {
            return aAsciiLength;
        }
    }

    private final String aPassword;

    /**
     * Constructor
     *
     * @param pPassword String password
     */
    public Password(String pPassword) {
        // Null is rejected here so every other method can use aPassword without a null check.
        if (pPassword == null) {
            throw new IllegalArgumentException("Password is not valid");
        }
        aPassword = pPassword;
    }

    /**
     * @return returns true if password is valid and does not contain the user name, else returns false.
     */
    public static boolean isValid(String pPassword, UserName pUser) {
        if (pPassword == null) {
            throw new IllegalArgumentException("Password can not be null");
        }
        if (pUser == null) {
            throw new IllegalArgumentException("UserName can not be null");
        }

        // Containment is checked only after the general rules pass; an empty user name is
        // contained in every string and would reject all passwords.
        if (UserNameAndPasswordValidator.isPasswordValid(pPassword)) {
            if (pPassword.contains(pUser.getName())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * @return password
     */
    public String getPassword() {
        return aPassword;
    }

    /**
     * @return returns true if password is empty else returns false.
     */
    public boolean isEmpty() {
        // An empty password can exist because the constructor rejects only null.
        if (aPassword.length() == 0) {
            return true;
        }

        return false;
    }

    /**
     * @return Message digested value of the password
     * @throws NoSuchAlgorithmException noSuchAlgorithmException
     */
    public String getMessageDigest(DigestAlgorithm pDigestAlgorithm) throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException if the platform lacks the named algorithm.
        MessageDigest vMD = MessageDigest.getInstance(pDigestAlgorithm.getAlgorithm());
        // Encodes as ISO-8859-1, so characters outside that charset cannot hash distinctly and
        // digests only match other ISO-8859-1 hashes.
        vMD.update(ByteUtils.stringToBytes(aPassword, -1, StandardCharset.ISO_8859_1_CHARSET, false));

        return ByteUtils.encodeHex(vMD.digest());
    }
}
