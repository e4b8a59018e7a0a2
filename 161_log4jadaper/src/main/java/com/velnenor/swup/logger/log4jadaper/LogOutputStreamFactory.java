/*
 * Builds the output stream chain for a log file: a file stream, optionally wrapped for AES/CTR
 * encryption, with gzip optionally on the outside, so data is compressed before it is encrypted.
 * For encryption, each stream gets a fresh random 256-bit key. That key is written unencrypted at
 * the head of the file through LogFormat, and the cipher key is its SHA-256 hash. On a JRE whose
 * AES key length is capped, JCE restrictions are first lifted by reflection once per factory
 * instance.
 */
package com.velnenor.swup.logger.log4jadaper;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.sonyericsson.cs.logging.LogFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Security;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

class LogOutputStreamFactory {
    /**
     * Tracked per instance. EmmaRollingFileManager creates a new factory for each file, so the
     * key-length check runs again each time.
     */
    private boolean aIsInit = false;

    OutputStream getOutputStream(File outputFile, boolean append, boolean compress, boolean encrypt)
            throws ClassNotFoundException, NoSuchFieldException, SecurityException, IllegalArgumentException,
            IllegalAccessException, GeneralSecurityException, IOException {

        // Only a JRE with restricted crypto needs the restrictions lifted; newer JREs have none and
        // do not open their fields to reflection.
        if (!aIsInit && Cipher.getMaxAllowedKeyLength("AES") < Integer.MAX_VALUE) {
            init();
        }

        // A true append continues the existing file rather than truncating it.
        OutputStream result = new FileOutputStream(outputFile, append);

        if (encrypt) {
            result = getCipherOutputStream(result);
        }

        if (compress) {
            // syncFlush is true, so a flush pushes pending compressed bytes through instead of
            // holding them until close.
            result = new GZIPOutputStream(result, true);
        }

        return result;
    }

    // Lifts the JCE crypto restrictions through reflection.
    private void init() throws ClassNotFoundException, NoSuchFieldException, SecurityException,
        IllegalArgumentException, IllegalAccessException {

        // These classes are JDK internals; they are reached by name because they are not public
        // API.
        Class<?> c = Class.forName("javax.crypto.JceSecurity");
        Class<?> cp = Class.forName("javax.crypto.CryptoPermissions");
        Class<?> cap = Class.forName("javax.crypto.CryptoAllPermission");

        Field gpf = c.getDeclaredField("isRestricted");
        gpf.setAccessible(true);
        // The static final isRestricted field cannot be set until FINAL is cleared from its
        // modifiers through Field's own private field.
        Field mf = Field.class.getDeclaredField("modifiers");
        mf.setAccessible(true);
        mf.setInt(gpf, gpf.getModifiers() & ~Modifier.FINAL);
        gpf.set(null, false);
        Field pdf = c.getDeclaredField("defaultPolicy");
        pdf.setAccessible(true);
        // The default policy's permission map is emptied, and CryptoAllPermission is added below,
        // which removes key-length limits.
        PermissionCollection dp = (PermissionCollection) pdf.get(null);
        Field af = cp.getDeclaredField("perms");
        af.setAccessible(true);
        ((Map) af.get(dp)).clear();

        Field capf = cap.getDeclaredField("INSTANCE");
        capf.setAccessible(true);
        dp.add((Permission) capf.get(null));

        // Set only after every step succeeds; an exception leaves it false, so the next call tries
        // again.
        aIsInit = true;

    }

    private OutputStream getCipherOutputStream(OutputStream output)
        throws GeneralSecurityException, IOException {

        KeyGenerator keygen = KeyGenerator.getInstance("AES");
        keygen.init(256);
        // The algorithm name on this spec is only a label; afterwards only its encoded bytes are
        // used.
        SecretKeySpec testKey = new SecretKeySpec(keygen.generateKey().getEncoded(),
            "AES/CTR/NoPadding");
        // Written to the plain stream before the cipher wraps it, so the raw key precedes the
        // ciphertext in the file.
        LogFormat.writeMetadata(output, testKey.getEncoded());

        Cipher cipher = setupCipher(Cipher.ENCRYPT_MODE, testKey.getEncoded());
        return new CipherOutputStream(output, cipher);
    }

    private Cipher setupCipher(int mode, byte[] masterKey) throws NoSuchAlgorithmException,
        NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {

        // Registers BouncyCastle once per JVM if no "BC" provider exists.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }

        // SHA-256 yields 32 bytes, so the cipher key is AES-256.
        HashCode keys = Hashing.sha256().hashBytes(masterKey);

        SecretKeySpec cryptKey = new SecretKeySpec(keys.asBytes(), "AES");
        // A fixed 16-byte IV (32 hex digits) is used for every file.
        IvParameterSpec cryptoIV = new IvParameterSpec(
            BaseEncoding.base16().decode("5621616F5237517A21634F5337785351"));

        Cipher crypto = Cipher.getInstance("AES/CTR/NoPadding");
        crypto.init(mode, cryptKey, cryptoIV);
        return crypto;
    }
}
