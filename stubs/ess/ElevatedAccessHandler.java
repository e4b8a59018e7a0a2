/*
 * Stand-in for the ESS server: its elevated access of the signed operations, which the client's
 * ESS facade (ESSFacadeImpl) calls: the access token that a YubiKey's one-time password gives, and
 * the SECS signing that the token allows; and the SECS tickets of the activation dongle's signing.
 */
package ess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Answers {@code /ess-distribution/elevated-access/<operation>}, POST of the XML of a request of
 * the distribution representations (elevatedaccess, secs), for a user who logs in with HTTP basic
 * authentication:
 * <ul>
 * <li>token: an ElevatedAccessRequest whose access token is a YubiKey's one-time password; the
 * answer is an access token, a JWT (HS256) for the user, the key and the client's installation
 * id;</li>
 * <li>validate: an ElevatedAccessRequest; 204 while the token is valid for the user and the
 * client;</li>
 * <li>sake-authenticate, simlock-signature, signed-remote-unlock: the SECS requests; the answer
 * holds the signature that the server makes (HMAC-SHA256 with its secret) over what was sent.</li>
 * </ul>
 * It also makes the SECS tickets that the distribution resource secs-ticket answers (see
 * {@link #secsTicket}).
 * A refusal answers 400 with ElevatedAccessErrorMessage names as plain-text lines.
 * <p>
 * Its data, the folder {@code elevatedaccess} of the data folder: {@code settings.properties}
 * (the signing secret, how long a token lasts) and {@code keys/<public id>.properties}, one file
 * per registered YubiKey (the user it belongs to, its state ACTIVE or INACTIVE). A one-time
 * password is 44 modhex characters, of which the first 12 are the key's public id; each is taken
 * once.
 */
class ElevatedAccessHandler implements HttpHandler {

    static final String PATH = DistributionHandler.PATH + "/elevated-access";

    private static final String FOLDER = "elevatedaccess";
    private static final String XML = "application/xml; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final Pattern OTP = Pattern.compile("([cbdefghijklnrtuv]{12})[cbdefghijklnrtuv]{32}");

    private final EssData aData;

    /**
     * The one-time passwords taken so far.
     */
    private final Set<String> aUsedPasswords = Collections.synchronizedSet(new HashSet<>());

    ElevatedAccessHandler(EssData pData) {
        aData = pData;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {
        DistributionHandler.handle(pExchange, this::answer);
    }

    private void answer(HttpExchange pExchange) throws IOException {
        String vAuthorization = pExchange.getRequestHeaders().getFirst("Authorization");
        String[] vCredentials = vAuthorization == null ? null : DistributionHandler.decodeBasic(vAuthorization);
        UserAccount vUser = vCredentials == null ? null : aData.getUser(vCredentials[0]);
        if (vUser == null || !vUser.hasPassword(vCredentials[1])) {
            DistributionHandler.refuse(pExchange, 401, "INVALID_CREDENTIALS");
            return;
        }
        if (vUser.getRefusal() != null || vUser.isPasswordChangeRequired()) {
            DistributionHandler.refuse(pExchange, 401,
                vUser.getRefusal() != null ? vUser.getRefusal() : vUser.getPasswordChangeReason());
            return;
        }
        if (!"POST".equals(pExchange.getRequestMethod())) {
            DistributionHandler.send(pExchange, 405, TEXT, new byte[0]);
            return;
        }

        String vOperation = pExchange.getRequestURI().getPath().substring(PATH.length()).replaceAll("^/+|/+$", "");
        Element vRequest = parse(pExchange.getRequestBody().readAllBytes());
        Properties vSettings = EssData.load(aData.getFile(FOLDER).resolve("settings.properties"));
        byte[] vSecret = getSecret(vSettings);
        String vAccessToken = text(vRequest, "accessToken");
        String vClient = text(vRequest, "clientInstallId");
        if ("token".equals(vOperation)) {
            issueToken(pExchange, vUser, vAccessToken, vClient, vSecret, vSettings);
            return;
        }

        ElevatedAccessErrorMessage vRefusal = check(vAccessToken, vUser, vClient, vSecret);
        if (vRefusal != null) {
            DistributionHandler.refuse(pExchange, 400, vRefusal.name());
        } else if ("validate".equals(vOperation)) {
            DistributionHandler.send(pExchange, 204, TEXT, null);
        } else if ("sake-authenticate".equals(vOperation)) {
            sendSignature(pExchange, "sakeAuthenticateResponse", "responseData",
                sign(vSecret, text(vRequest, "purpose"), bytes(vRequest, "challengeData")));
        } else if ("simlock-signature".equals(vOperation)) {
            simlockSignature(pExchange, vRequest, vSecret);
        } else if ("signed-remote-unlock".equals(vOperation)) {
            sendSignature(pExchange, "signedRemoteUnlockResponse", "unlockCode",
                sign(vSecret, text(vRequest, "imei"), text(vRequest, "prodModetype"), bytes(vRequest, "systeminfo")));
        } else {
            DistributionHandler.send(pExchange, 404, TEXT, new byte[0]);
        }
    }

    /**
     * Takes a one-time password of a key that is registered to the user and active, and answers an
     * access token for the user, the key and the client.
     */
    private void issueToken(HttpExchange pExchange, UserAccount pUser, String pOtp, String pClient, byte[] pSecret,
        Properties pSettings) throws IOException {
        Matcher vOtp = OTP.matcher(pOtp == null ? "" : pOtp);
        if (!vOtp.matches() || !aUsedPasswords.add(pOtp)) {
            DistributionHandler.refuse(pExchange, 400,
                ElevatedAccessErrorMessage.SECURITY_KEY_OTP_VERIFICATION_FAILURE.name());
            return;
        }
        ElevatedAccessErrorMessage vRefusal = checkKey(vOtp.group(1), pUser);
        if (vRefusal != null) {
            DistributionHandler.refuse(pExchange, 400, vRefusal.name());
            return;
        }
        long vNow = System.currentTimeMillis() / 1000;
        long vExpires = vNow + Long.parseLong(pSettings.getProperty("token.validity.hours", "8").trim()) * 3600;
        String vContent = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + base64Url(("{\"sub\":\"" + pUser.getName() + "\",\"key\":\"" + vOtp.group(1) + "\",\"cid\":\""
                + String.valueOf(pClient).replaceAll("[\"\\\\]", "") + "\",\"iat\":" + vNow + ",\"exp\":" + vExpires
                + "}").getBytes(StandardCharsets.UTF_8));
        DistributionHandler.send(pExchange, 200, TEXT, (vContent + "." + tokenSignature(pSecret, vContent))
            .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return why the server refuses the access token for the user on the client, or null when it
     *         takes it: a token it did not sign is unknown to it
     */
    private ElevatedAccessErrorMessage check(String pAccessToken, UserAccount pUser, String pClient, byte[] pSecret)
        throws IOException {
        String[] vParts = pAccessToken == null ? new String[0] : pAccessToken.split("\\.");
        if (vParts.length != 3 || !tokenSignature(pSecret, vParts[0] + "." + vParts[1]).equals(vParts[2])) {
            return ElevatedAccessErrorMessage.SECURITY_TOKEN_INVALID;
        }
        String vClaims = new String(Base64.getUrlDecoder().decode(vParts[1]), StandardCharsets.UTF_8);
        ElevatedAccessErrorMessage vRefusal = checkKey(claim(vClaims, "key"), pUser);
        if (vRefusal != null) {
            return vRefusal;
        }
        if (!claim(vClaims, "sub").equals(pUser.getName())) {
            return ElevatedAccessErrorMessage.SECURITY_KEY_INCORRECT_USER;
        }
        if (!claim(vClaims, "cid").equals(pClient)) {
            return ElevatedAccessErrorMessage.SECURITY_KEY_ACTIVE_ON_OTHER_CLIENT;
        }
        if (Long.parseLong(claim(vClaims, "exp")) <= System.currentTimeMillis() / 1000) {
            return ElevatedAccessErrorMessage.SECURITY_TOKEN_HAS_EXPIRED;
        }
        return null;
    }

    /**
     * @return why the server refuses the key of that public id for the user, or null
     */
    private ElevatedAccessErrorMessage checkKey(String pPublicId, UserAccount pUser) throws IOException {
        Path vFile = aData.getFile(FOLDER).resolve("keys").resolve(pPublicId + ".properties");
        if (!pPublicId.matches("[a-z]+") || !Files.isRegularFile(vFile)) {
            return ElevatedAccessErrorMessage.SECURITY_KEY_NOT_REGISTERED;
        }
        Properties vKey = EssData.load(vFile);
        if (!vKey.getProperty("user", "").trim().equals(pUser.getName())) {
            return ElevatedAccessErrorMessage.SECURITY_KEY_INCORRECT_USER;
        }
        if (!vKey.getProperty("state", "ACTIVE").trim().equals("ACTIVE")) {
            return ElevatedAccessErrorMessage.SECURITY_KEY_INACTIVE;
        }
        return null;
    }

    /**
     * A SECS ticket for a user and the purpose (the ticket type that the client asks for, e.g. SIMLOCK): a new
     * transaction id and the server's signature over the user, the purpose and it.
     *
     * @return the secs-ticket XML (SecsTicketRepresentation)
     */
    static byte[] secsTicket(EssData pData, UserAccount pUser, String pPurpose) throws IOException {
        String vTransactionId = pPurpose + "-" + UUID.randomUUID();
        byte[] vSignature = sign(getSecret(EssData.load(pData.getFile(FOLDER).resolve("settings.properties"))),
            pUser.getName(), pPurpose, vTransactionId);
        return DistributionHandler.xml(pWriter -> {
            pWriter.writeStartElement("secs-ticket");
            DistributionHandler.element(pWriter, "transactionId", vTransactionId);
            element(pWriter, "transactionIdSign", vSignature);
            pWriter.writeEndElement();
        });
    }

    private static byte[] getSecret(Properties pSettings) {
        return pSettings.getProperty("signing.secret", "").trim().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Answers the units that were sent, followed by the unit SIGNATURE over the IMEI and them.
     */
    private static void simlockSignature(HttpExchange pExchange, Element pRequest, byte[] pSecret)
        throws IOException {
        List<Object> vSigned = new ArrayList<>();
        vSigned.add(text(pRequest, "imei"));
        List<Element> vUnits = children(pRequest, "sourceUnits");
        for (Element vUnit : vUnits) {
            vSigned.add(text(vUnit, "unitName"));
            vSigned.add(bytes(vUnit, "unitData"));
        }
        byte[] vSignature = sign(pSecret, vSigned.toArray());
        DistributionHandler.send(pExchange, 200, XML, DistributionHandler.xml(pWriter -> {
            pWriter.writeStartElement("simlockSignatureResponse");
            for (Element vUnit : vUnits) {
                unit(pWriter, text(vUnit, "unitName"), bytes(vUnit, "unitData"));
            }
            unit(pWriter, "SIGNATURE", vSignature);
            pWriter.writeEndElement();
        }));
    }

    /**
     * Answers a response that holds one signature.
     */
    private static void sendSignature(HttpExchange pExchange, String pResponse, String pElement, byte[] pSignature)
        throws IOException {
        DistributionHandler.send(pExchange, 200, XML, DistributionHandler.xml(pWriter -> {
            pWriter.writeStartElement(pResponse);
            element(pWriter, pElement, pSignature);
            pWriter.writeEndElement();
        }));
    }

    private static void unit(XMLStreamWriter pWriter, String pName, byte[] pData) throws XMLStreamException {
        pWriter.writeStartElement("secsUnits");
        DistributionHandler.element(pWriter, "unitName", pName);
        element(pWriter, "unitData", pData);
        pWriter.writeEndElement();
    }

    private static void element(XMLStreamWriter pWriter, String pName, byte[] pData) throws XMLStreamException {
        DistributionHandler.element(pWriter, pName, Base64.getEncoder().encodeToString(pData));
    }

    /**
     * The server's signature over the parts, each a text (UTF-8) or bytes, each preceded by its
     * length in two bytes.
     */
    private static byte[] sign(byte[] pSecret, Object... pParts) throws IOException {
        ByteArrayOutputStream vData = new ByteArrayOutputStream();
        for (Object vPart : pParts) {
            byte[] vBytes = vPart instanceof byte[] ? (byte[]) vPart
                : String.valueOf(vPart).getBytes(StandardCharsets.UTF_8);
            vData.write(vBytes.length >>> 8);
            vData.write(vBytes.length);
            vData.write(vBytes);
        }
        return mac(pSecret, vData.toByteArray());
    }

    /**
     * @return HMAC-SHA256 with the server's secret over the data
     */
    private static byte[] mac(byte[] pSecret, byte[] pData) throws IOException {
        if (pSecret.length == 0) {
            throw new IOException("The elevated access settings hold no signing.secret");
        }
        try {
            Mac vMac = Mac.getInstance("HmacSHA256");
            vMac.init(new SecretKeySpec(pSecret, "HmacSHA256"));
            return vMac.doFinal(pData);
        } catch (GeneralSecurityException pEx) {
            throw new IOException(pEx);
        }
    }

    /**
     * @return the signature of a JWT's header and claims (HS256)
     */
    private static String tokenSignature(byte[] pSecret, String pContent) throws IOException {
        return base64Url(mac(pSecret, pContent.getBytes(StandardCharsets.US_ASCII)));
    }

    private static String base64Url(byte[] pBytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(pBytes);
    }

    /**
     * @return a claim of the JWT claims that this server wrote, as text; empty when it has none
     */
    private static String claim(String pClaims, String pName) {
        Matcher vClaim = Pattern.compile("\"" + pName + "\":\"?([^\",}]*)").matcher(pClaims);
        return vClaim.find() ? vClaim.group(1) : "";
    }

    private static Element parse(byte[] pXml) throws IOException {
        try {
            DocumentBuilderFactory vFactory = DocumentBuilderFactory.newInstance();
            vFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return vFactory.newDocumentBuilder().parse(new ByteArrayInputStream(pXml)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException pEx) {
            throw new IOException(pEx);
        }
    }

    private static List<Element> children(Element pParent, String pName) {
        List<Element> vChildren = new ArrayList<>();
        for (Node vNode = pParent.getFirstChild(); vNode != null; vNode = vNode.getNextSibling()) {
            if (vNode instanceof Element && pName.equals(vNode.getNodeName())) {
                vChildren.add((Element) vNode);
            }
        }
        return vChildren;
    }

    /**
     * @return the text of the first child of that name, or null when there is none
     */
    private static String text(Element pParent, String pName) {
        List<Element> vChildren = children(pParent, pName);
        return vChildren.isEmpty() ? null : vChildren.get(0).getTextContent().trim();
    }

    /**
     * @return the bytes of the first child of that name (base64), empty when there is none
     */
    private static byte[] bytes(Element pParent, String pName) {
        String vText = text(pParent, pName);
        return vText == null ? new byte[0] : Base64.getMimeDecoder().decode(vText);
    }
}
