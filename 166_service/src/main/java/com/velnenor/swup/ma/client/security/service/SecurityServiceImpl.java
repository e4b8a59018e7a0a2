package com.velnenor.swup.ma.client.security.service;

import com.velnenor.cs.ma.client.api.SecurityService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.FrameworkUtil;

/**
 * The Class SecurityServiceImpl.
 */
public class SecurityServiceImpl implements SecurityService {

    /** The trusted CDN CA public key (SHA-1), DER encoded as hex. */
    private static String PUB_KEY_CDN_CA_STRING_SHA1 = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100bf610a29101f5efe34375108f81efb22ed61be0b0d704c5063267515b9418897b6f0a015bb0860e042e805291087368a2865a8ef3107746d36972f28466604c72a79267a99d58ec36d4fa05eadbc3d91c2597b5e366cc053cf0008323e106458101369c70cee9c425100f90544ee24ce7a1fed8c11bd12a8f315f41c7a3169011ba7e65dc09a6c7e099ee752444a103a23e49bb603afa89cb45b9fd44bad928cceb5112aaa37188db4c2b8d85c068cf8ff23bd355ed47c3e7e830e91960598c3b21fe3c865eba97b5da02cccfc3cd96dedccfa4b438cc9d4b8a5611cb240b62812dfb9f85ffed3b2c9ef3db41e4b7c1c4c99369e3debeca7685e1ddf676e5efb0203010001"; //$NON-NLS-1$

    /** The trusted CDN CA public key (SHA-2), DER encoded as hex. */
    private static String PUB_KEY_CDN_CA_STRING_SHA2 = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b6e02fc22406c86d045fd7ef0a6406b27d22266516ae42409bcedc9f9f76073ec330558719b94f940e5a941f5556b4c2022aafd098ee0b40d7c4d03b72c8149eef90b111a9aed2c8b8433ad90b0bd5d595f540afc81ded4d9c5f57b786506899f58adad2c7051fa897c9dca4b182842dc6ada59cc71982a6850f5e44582a378ffd35f10b0827325af5bb8b9ea4bd51d027e2dd3b4233a30528c4bb28cc9aac2b230d78c67be65e71b74a3e08fb81b71616a19d23124de5d79208ac75a49cbacd17b21e4435657f532539d11c0a9a631b199274680a37c2c25248cb395aa2b6e15dc1dda020b821a293266f144a2141c7ed6d9bf2482ff303f5a26892532f5ee30203010001"; //$NON-NLS-1$

    /** The trusted AWS CA public key (SHA-2), DER encoded as hex. */
    private static String PUB_KEY_AWS_CA_STRING_SHA2 = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100bbe700fe000173ef9b88f05c0875f05c70731fffb57a1f8d0823fdc7c1133fb12106bd4dccdb2db8871931deda6b0dc15dd251d5b05e72d4f066d484f2911841b50926b2039604699553fa074f3ebe863a432bb259b5abd1baf45940725a67b6cde655fc092ba498b2bfcca91fd4bf878f8225fd4580a9ec9d8cf97490cf1cf86550afcdf845abc82f8d8e361ddeea89cdb252d9e509cd36712bdac6d09bc6f6a45b5b39b61f001f19a4fbd3be0ce6fb8fdd0e80e6a4e75ac4c02f72ee91f38367c9cdcace4ab02081fde472af0918e74f42ec4d27424d07a0ddd50d75f73660cc265498a18837f083f7ad295920cfbb25e1d59ee6f3aec101ebb50689e20a8f0203010001"; //$NON-NLS-1$

    /**
     * Instantiates a new security service implementation.
     */
    public SecurityServiceImpl() {
    }

    @Override
    public void enablePinning() {
        // The trust managers of this service always pin the issuing CA's key.
    }

    @Override
    public X509TrustManager getX509TrustManager(final List<String> publicKeyBase64List) {
        // The given keys are decoded once, to the same hex form as the trusted CA keys below.
        final Set<String> pinnedPublicKeys = new HashSet<>();
        for (final String publicKeyBase64 : publicKeyBase64List) {
            pinnedPublicKeys.add(new BigInteger(1, Base64.getMimeDecoder().decode(publicKeyBase64)).toString(16));
        }
        return new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                // Client certificates are not checked
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] x509Certificates, final String authType)
                    throws CertificateException {
                if (x509Certificates == null) {
                    throw new CertificateException("X509Certificate array is null");
                }
                // At least two certificates are needed because the issuer at index 1 is read below
                // for the pin check.
                if (x509Certificates.length < 2) {
                    throw new CertificateException("X509Certificate array is too short, the lenght was: " + x509Certificates.length + " and we require at least 2 entries");
                }
                // Only the RSA and ECDHE_RSA auth types go on to be checked; any other value, null
                // included, is rejected below.
                if (authType != null && (authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDHE_RSA"))) {
                    try {
                        // Initialising with a null KeyStore loads the platform's default trust
                        // store. Every trust manager it returns must accept the chain. Any failure
                        // is wrapped so callers only ever see a CertificateException.
                        final TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                        tmf.init((KeyStore) null);
                        for (TrustManager trustManager : tmf.getTrustManagers()) {
                            ((X509TrustManager) trustManager).checkServerTrusted(x509Certificates, authType);
                        }
                    } catch (Exception e) {
                        throw new CertificateException(e);
                    }

                    // The issuing CA's key must additionally be one of the pinned keys
                    final RSAPublicKey key = (RSAPublicKey) x509Certificates[1].getPublicKey();
                    // The signum of 1 keeps the encoded bytes non-negative, and toString(16) gives
                    // lowercase hex with no leading zeros. A DER key encoding starts with the 0x30
                    // sequence tag, so no leading digit is lost and the result can be compared
                    // with the stored hex strings.
                    final String onlinePublicKeyString = new BigInteger(1, key.getEncoded()).toString(16);

                    // Passing the platform check alone is not enough; the issuer key must also
                    // match one of the pinned CA keys, or a key of the chain one of the given keys.
                    if (!TrustedPublicKey.isTrusted(onlinePublicKeyString) && !isPinned(x509Certificates)) {
                        throw new CertificateException("X509Certificate public key not trusted: " + onlinePublicKeyString);
                    }
                } else {
                    throw new CertificateException("AuthType is not RSA or ECDHE_RSA");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            private boolean isPinned(final X509Certificate[] x509Certificates) {
                for (final X509Certificate x509Certificate : x509Certificates) {
                    if (pinnedPublicKeys.contains(new BigInteger(1, x509Certificate.getPublicKey().getEncoded()).toString(16))) {
                        return true;
                    }
                }
                return false;
            }

        };

    }



    @Override
    public Set<Path> getUaPublicKeyPaths() throws IOException {
        // Keys whose file is not in the bundle are left out, so the set may be empty.
        final Set<Path> publicKeyPaths = new LinkedHashSet<>();
        for (final UpdateApplicationPublicKeys publicKey : UpdateApplicationPublicKeys.values()) {
            try {
                publicKeyPaths.add(getPublicKeyPath(publicKey.getValue()));
            } catch (FileNotFoundException e) {
                // Not bundled; try the next key
            }
        }
        return publicKeyPaths;
    }

    private Path getPublicKeyPath(final String publicKeyResource) throws IOException {

        try {
            // The path is resolved inside the bundle that holds this class. A null result means
            // the resource is absent, and this ends in FileNotFoundException.
            final URL bundleUrl = FileLocator.find(FrameworkUtil
                    .getBundle(getClass()), new org.eclipse.core.runtime.Path(publicKeyResource), null);
            // toFileURL yields a file: URL, which File needs, for a resource that may sit inside a
            // packed bundle.
            final URL url = bundleUrl == null ? null : FileLocator.toFileURL(bundleUrl);
            if (url == null) {
                throw new FileNotFoundException("Could not find public key file: " + publicKeyResource);
            }
            // The multi-argument URI constructor quotes characters such as spaces that a raw URL
            // path may hold; new File(URI) would reject them unquoted.
            final URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            final File publicKeyFile = new File(uri);
            return publicKeyFile.toPath().normalize();
        } catch (URISyntaxException e) {
            // Only URI syntax errors land here; a missing file has already thrown
            // FileNotFoundException.
            throw new IOException("Could not resolve the public key file: " + publicKeyResource, e);
        }

    }

    /**
     * The Enum TrustedPublicKey.
     */
    private enum TrustedPublicKey {

        /** The CDN CA key (SHA-1). */
        PUBLIC_KEY_CDN_SHA1(PUB_KEY_CDN_CA_STRING_SHA1),

        /** The CDN CA key (SHA-2). */
        PUBLIC_KEY_CDN_SHA2(PUB_KEY_CDN_CA_STRING_SHA2),

        /** The AWS CA key (SHA-2). */
        PUBLIC_KEY_AWS_SHA2(PUB_KEY_AWS_CA_STRING_SHA2);

        /** The public key. */
        private String publicKey;

        /**
         * Instantiates a new trusted public key.
         *
         * @param publicKey
         *            the public key
         */
        private TrustedPublicKey(final String publicKey) {
            this.publicKey = publicKey;
        }

        /**
         * Checks if the public key is trusted. Returns true if it matches one of the public keys in
         * this enum.
         *
         * @param publicKey
         *            the public key
         * @return true, if is trusted
         */
        private static boolean isTrusted(final String publicKey) {
            // Each constant holds a full DER public key in hex. The input must equal one of them
            // exactly, ignoring case, so a key from any other CA never matches.
            for (final TrustedPublicKey trustedPublicKey : TrustedPublicKey
                    .values()) {
                if (trustedPublicKey.publicKey.equalsIgnoreCase(publicKey)) {
                    return true;
                }
            }
            return false;
        }

    }

}
