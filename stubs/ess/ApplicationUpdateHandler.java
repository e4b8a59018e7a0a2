/*
 * Stand-in for the application update server (the preference application.update/url: the signed
 * manifest of the newest release of a client and the release's files), which cannot be had here. It
 * is one context of the ESS stand-in's server and answers from the application-update folder of its
 * data folder, signing with the update key beside it.
 */
package ess;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

/**
 * The releases of the clients: {@code /application-update/<client>/update-application/<os>/} is
 * the folder of the same path under the data folder, which holds {@code release.properties} (the
 * release's {@code version} and its {@code files}, a comma-separated list of the files of the
 * folder) and those files.
 * <ul>
 * <li>GET {@code .../manifest.json}: the release's manifest, built on every request: the client's
 * name and the version, each file with its size, MD5 checksum and SHA-256 signature, and the
 * manifest's own signature, made over the manifest without the line that holds it (the way the
 * client checks it);</li>
 * <li>GET {@code .../<file>}: a file of the folder.</li>
 * </ul>
 * Signatures are SHA256withRSA, Base64, made with {@code update-signing-key.pem} of the data folder
 * (a PKCS#8 private key), whose public key the client ships.
 */
class ApplicationUpdateHandler extends StandInHandler {

    static final String PATH = "/application-update";

    private static final String MANIFEST = "manifest.json";
    private static final String RELEASE = "release.properties";
    private static final String KEY = "update-signing-key.pem";
    private static final String SIGNATURE = "manifestSha256Signature";

    private final EssData aData;

    ApplicationUpdateHandler(EssData pData) {
        super(pData, PATH, PATH.substring(1));
        aData = pData;
    }

    @Override
    void answer(HttpExchange pExchange) throws IOException, GeneralSecurityException {
        Path vFile = getFile(pExchange);
        if (!"GET".equals(pExchange.getRequestMethod())) {
            DistributionHandler.send(pExchange, 405, DistributionHandler.TEXT, null);
        } else if (vFile == null || vFile.equals(getFolder()) || RELEASE.equals(vFile.getFileName().toString())) {
            DistributionHandler.send(pExchange, 404, DistributionHandler.TEXT, null);
        } else if (MANIFEST.equals(vFile.getFileName().toString())) {
            Path vRelease = vFile.resolveSibling(RELEASE);
            if (Files.isRegularFile(vRelease)) {
                DistributionHandler.send(pExchange, 200, "application/json; charset=UTF-8",
                    manifest(vRelease).getBytes(StandardCharsets.UTF_8));
            } else {
                DistributionHandler.send(pExchange, 404, DistributionHandler.TEXT, null);
            }
        } else {
            DistributionHandler.sendFile(pExchange, vFile);
        }
    }

    /**
     * @param pRelease the release.properties of a client's folder
     * @return the signed manifest of the release, one member a line
     */
    private String manifest(Path pRelease) throws IOException, GeneralSecurityException {
        Properties vRelease = EssData.load(pRelease);
        PrivateKey vKey = loadKey();
        List<String> vLines = new ArrayList<>();
        vLines.add("{");
        vLines.add("  \"updateApplication\": {");
        // The client's name, as the client's folder names it: .../<client>/update-application/<os>
        vLines.add("    \"name\": \"" + pRelease.getParent().getParent().getParent().getFileName() + "\",");
        vLines.add("    \"version\": \"" + vRelease.getProperty("version", "").trim() + "\",");
        vLines.add("    \"files\": [");
        List<String> vFiles = EssData.getList(vRelease, "files");
        for (int vI = 0; vI < vFiles.size(); vI++) {
            byte[] vContent = Files.readAllBytes(pRelease.resolveSibling(vFiles.get(vI)));
            vLines.add("      {");
            vLines.add("        \"relativeInstallPath\": \"" + vFiles.get(vI) + "\",");
            vLines.add("        \"relativeDownloadUrl\": \"" + vFiles.get(vI) + "\",");
            vLines.add("        \"sizeInBytes\": " + vContent.length + ",");
            vLines.add("        \"md5Checksum\": \"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
                .digest(vContent)) + "\",");
            vLines.add("        \"sha256Signature\": \"" + sign(vKey, vContent) + "\"");
            vLines.add(vI < vFiles.size() - 1 ? "      }," : "      }");
        }
        vLines.add("    ]");
        vLines.add("  }");
        vLines.add("}");
        String vSigned = sign(vKey, String.join("\n", vLines).getBytes(StandardCharsets.UTF_8));
        vLines.add(3, "    \"" + SIGNATURE + "\": \"" + vSigned + "\",");
        return String.join("\n", vLines);
    }

    private PrivateKey loadKey() throws IOException, GeneralSecurityException {
        String vPem = new String(Files.readAllBytes(aData.getFile(KEY)), StandardCharsets.US_ASCII);
        byte[] vDer = Base64.getMimeDecoder().decode(vPem.replaceAll("-----[A-Z ]+-----", ""));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(vDer));
    }

    private static String sign(PrivateKey pKey, byte[] pContent) throws GeneralSecurityException {
        Signature vSignature = Signature.getInstance("SHA256withRSA");
        vSignature.initSign(pKey);
        vSignature.update(pContent);
        return Base64.getEncoder().encodeToString(vSignature.sign());
    }
}
