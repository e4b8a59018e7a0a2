package com.velnenor.cs.generic.security;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.util.Base64;
import java.util.Set;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * Static helpers to sign a file with an encrypted PEM private key and to verify it against a set
 * of PEM public keys, all through the BouncyCastle provider.
 */
public class Signature {

    /** Enum representing signature algorithm. */
    public static enum SignatureAlgorithm {
        /**
         * Provider algorithm name passed to java.security.Signature.getInstance.
         */
        SIGNATURE_ALGORITHM_SHA256("SHA256WithRSA");

        private final String aSignatureAlgorithm;

        SignatureAlgorithm(String pSignatureAlgorithm) {
            aSignatureAlgorithm = pSignatureAlgorithm;
        }

        /**
         * Retrieves the name of the signature algorithm.
         * @return algorithm name
         */
        private String getSignatureAlgorithm() {
            return aSignatureAlgorithm;
        }
    }

    /** Public key to check signature. */
    private static PublicKey aWorkingPublicKey = null;

    /** Path of the file the working public key was read from. */
    private static Path aWorkingPublicKeyPath = null;

    /**
     * Creates RSA Signature.
     * @param pPath - complete path to file containing data to be signed
     * @param pPrivateKey - private key used to sign
     * @param pPrivateKeyPassword - password for private key used to sign
     * @param pAlgorithm - algorithm used to sign
     * @return signature
     * @throws IOException
     * @throws OperatorCreationException
     * @throws PKCSException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static String generate(String pPath, String pPrivateKey, String pPrivateKeyPassword, SignatureAlgorithm pAlgorithm)
        throws IOException, OperatorCreationException, PKCSException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
        SignatureException {
        // Registers BouncyCastle on first use, because both getInstance(..., "BC") and
        // converter.setProvider need it.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }

        byte[] signature;
        try (PEMParser pemParser = new PEMParser(new StringReader(pPrivateKey));) {
             // Get the encrypted private key
            Object pemObject = pemParser.readObject();
            // The PEM must be an encrypted PKCS#8 block; any other PEM type throws
            // ClassCastException, and empty input yields null and then a NullPointerException.
            PKCS8EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = (PKCS8EncryptedPrivateKeyInfo) pemObject;

            // Decrypt the private key
            InputDecryptorProvider pkcs8Prov = new JceOpenSSLPKCS8DecryptorProviderBuilder().build(pPrivateKeyPassword.toCharArray());
            PrivateKeyInfo vPrivateKeyInfo = encryptedPrivateKeyInfo.decryptPrivateKeyInfo(pkcs8Prov);

            // Get the actual RSA Private Key
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // Uses the provider registered above, so this must come after the registration check.
            converter.setProvider(Security.getProvider("BC"));
            PrivateKey privateKey = converter.getPrivateKey(vPrivateKeyInfo);

            java.security.Signature vSignature = java.security.Signature.getInstance(pAlgorithm.getSignatureAlgorithm(), "BC");
            vSignature.initSign(privateKey);
            // The whole file is loaded into memory before signing.
            vSignature.update(Files.readAllBytes(Paths.get(pPath)));
            byte[] vSignatureBytes = vSignature.sign();
            signature = Base64.getEncoder().encode(vSignatureBytes);
        }
        // Base64 output is pure ASCII, so decoding it as UTF-8 is lossless.
        return new String(signature, StandardCharsets.UTF_8);
    }

    /**
     * Verifies signature using the last working public key or the keys found at the provided paths.
     * @param pPath - complete path to data
     * @param pSignature - signature of data to be verified
     * @param pPublicKeyPaths - set of paths to public keys
     * @param pSignatureAlgorithm - algorithm used to sign
     * @return true if verified, false otherwise
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static boolean verify(Path pPath, String pSignature, Set<Path> pPublicKeyPaths, SignatureAlgorithm pSignatureAlgorithm)
        throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {

        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // The cached key is tried first when its file is in the set, which avoids parsing every key
        // file on each call.
        if (aWorkingPublicKey != null && pPublicKeyPaths.contains(aWorkingPublicKeyPath)) {
            if (verify(pPath.toString(), pSignature, aWorkingPublicKey, pSignatureAlgorithm)) {
                return true;
            }
            // Clearing the cache before recursing means the recursion takes the loop path and ends
            // after one level. The cached key is still tried once more there if its file is in the
            // set.
            aWorkingPublicKey = null;
            return verify(pPath, pSignature, pPublicKeyPaths, pSignatureAlgorithm);
        }
        // Keys are tried in the set's iteration order; the first match is cached. An empty set
        // returns false.
        for (Path vPublicKeyPath : pPublicKeyPaths) {
            PublicKey vPublicKey = getPublicKey(vPublicKeyPath);

            if (verify(pPath.toString(), pSignature, vPublicKey, pSignatureAlgorithm)) {
                aWorkingPublicKey = vPublicKey;
                aWorkingPublicKeyPath = vPublicKeyPath;
                return true;
            }
        }
        return false;
    }

    /**
     * Get public key object.
     * @param pPublicKeyPath - path to public key
     * @return public key object
     * @throws IOException
     */
    public static PublicKey getPublicKey(Path pPublicKeyPath) throws IOException {
        PublicKey vPublicKey;
        // The file must hold a PEM public key block. Other PEM types cause a ClassCastException,
        // and an empty file yields a null cast.
        try (PEMParser pemParser = new PEMParser(new FileReader(pPublicKeyPath.toString()));) {

            // Parsing the public key file into a SubjectPublicKeyInfo
            SubjectPublicKeyInfo vSubjectPublicKeyInfo = (SubjectPublicKeyInfo) pemParser.readObject();

            // Setting the provider
            JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();
            // Requires that BouncyCastle is already registered; verify() ensures this before
            // calling here.
            keyConverter.setProvider(Security.getProvider("BC"));

            // Getting the public key
            vPublicKey = keyConverter.getPublicKey(vSubjectPublicKeyInfo);
        }
        return vPublicKey;
    }

    /**
     * Verifies signature using provided public key.
     * @param pPath - complete path to data
     * @param pSignature - signature of data to be verified
     * @param pPublicKey - public key used to verify
     * @param pAlgorithm - algorithm used to sign
     * @return true if verified, false otherwise
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws IOException
     */
    private static boolean verify(String pPath, String pSignature, PublicKey pPublicKey, SignatureAlgorithm pAlgorithm)
        throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, IOException {

        // Malformed Base64 throws IllegalArgumentException, not a false result.
        byte[] vSignature = Base64.getDecoder().decode(pSignature);

        java.security.Signature vRSASignature = java.security.Signature.getInstance(pAlgorithm.getSignatureAlgorithm(), "BC");
        vRSASignature.initVerify(pPublicKey);
        vRSASignature.update(Files.readAllBytes(Paths.get(pPath)));
        return vRSASignature.verify(vSignature);
    }
}
