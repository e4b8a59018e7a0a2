/*
 * Stand-in for the ESS server: its distribution web service, which the client's ESS facade
 * (ESSFacadeImpl) calls.
 */
package ess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.velnenor.cs.ess.shared.identifier.DeviceIdentifierNames;

import ess.ServiceCatalog.FileResource;
import ess.ServiceCatalog.Service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Answers {@code /ess-distribution[/<access area>]/<resource>}. The access area is one of
 * restricted (logged-in users), public (anyone), internal, developer-world and noncom (clients
 * whose access info holds that area); without one the request is public. Users log in with HTTP
 * basic authentication; a refused login answers 401 with the reasons as plain-text lines.
 * <p>
 * Resources: serverinfo, accessinfo, userauthority (XML of the distribution representations),
 * products and securitystates (the files of the data folder, with Last-Modified; "304 not modified"
 * when unchanged since If-Modified-Since), password (GET: the password state as
 * {@code remaining-seconds} and {@code notification-expected} lines; PUT: a new password as plain
 * text, refused with 400 INSUFFICIENT_COMPLEXITY or RECENTLY_USED), secs-ticket (a SECS ticket
 * for a logged-in user, see {@link ElevatedAccessHandler#secsTicket}), and the device services with
 * the chunks of their files (see {@link #answerServices}).
 */
class DistributionHandler implements HttpHandler {

    static final String PATH = "/ess-distribution";

    private static final List<String> AREAS = Arrays.asList("restricted", "public", "internal", "developer-world",
        "noncom");
    private static final String PUBLIC = "public";
    private static final String RESTRICTED = "restricted";
    private static final String PASSWORD = "password";
    private static final String XML = "application/xml; charset=UTF-8";
    static final String TEXT = "text/plain; charset=UTF-8";
    private static final String OCTETS = "application/octet-stream";
    private static final String SOFTWARE_SERVICES = "software-services";
    private static final String PRODUCT_SERVICES = "product-services";
    private static final String TRACKS = "tracks";
    private static final String FILES = "files";
    private static final String CHUNKS = "chunks";
    /** How long the link of a chunk may be used. */
    private static final Duration CHUNK_LINK_LIFETIME = Duration.ofDays(1);
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
        Locale.US);

    private final EssData aData;
    /** The key that this server signs the links of file chunks with. */
    private final byte[] aLinkKey = new byte[32];

    DistributionHandler(EssData pData) {
        aData = pData;
        new SecureRandom().nextBytes(aLinkKey);
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {
        handle(pExchange, this::answer);
    }

    /**
     * Answers a request and closes the exchange; a failure answers 500 with its text.
     */
    static void handle(HttpExchange pExchange, HttpHandler pAnswer) throws IOException {
        try {
            pAnswer.handle(pExchange);
        } catch (IOException | RuntimeException pEx) {
            pEx.printStackTrace();
            send(pExchange, 500, TEXT, String.valueOf(pEx).getBytes(StandardCharsets.UTF_8));
        } finally {
            pExchange.close();
        }
    }

    private void answer(HttpExchange pExchange) throws IOException {
        String vPath = pExchange.getRequestURI().getPath().substring(PATH.length()).replaceAll("^/+|/+$", "");
        String vArea = PUBLIC;
        String vBase = PATH;
        int vSlash = vPath.indexOf('/');
        if (vSlash > 0 && AREAS.contains(vPath.substring(0, vSlash))) {
            vArea = vPath.substring(0, vSlash);
            vBase = PATH + "/" + vArea;
            vPath = vPath.substring(vSlash + 1);
        }

        Properties vSettings = aData.getSettings();
        UserAccount vUser = null;
        String vAuthorization = pExchange.getRequestHeaders().getFirst("Authorization");
        if (vAuthorization != null) {
            String[] vCredentials = decodeBasic(vAuthorization);
            vUser = vCredentials == null ? null : aData.getUser(vCredentials[0]);
            if (vUser == null || !vUser.hasPassword(vCredentials[1])) {
                refuse(pExchange, 401, "INVALID_CREDENTIALS");
                return;
            }
            if (vUser.getRefusal() != null) {
                refuse(pExchange, 401, vUser.getRefusal());
                return;
            }
            if (vUser.isPasswordChangeRequired() && !PASSWORD.equals(vPath)) {
                refuse(pExchange, 401, vUser.getPasswordChangeReason());
                return;
            }
        }

        List<String> vAreas = vUser == null ? EssData.getList(vSettings, "anonymous.areas") : vUser.getAreas();
        if (vUser == null && (RESTRICTED.equals(vArea) || PASSWORD.equals(vPath)
            || !(PUBLIC.equals(vArea) || vAreas.contains(vArea)))) {
            // Asks for credentials; a client without any gets this answer.
            pExchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ESS\"");
            send(pExchange, 401, TEXT, new byte[0]);
            return;
        }
        if (!(PUBLIC.equals(vArea) || RESTRICTED.equals(vArea) || vAreas.contains(vArea))) {
            send(pExchange, 403, TEXT, new byte[0]);
            return;
        }

        String vMethod = pExchange.getRequestMethod();
        if (PASSWORD.equals(vPath) && "PUT".equals(vMethod)) {
            changePassword(pExchange, vUser, vSettings);
        } else if (!"GET".equals(vMethod)) {
            send(pExchange, 405, TEXT, new byte[0]);
        } else if (PASSWORD.equals(vPath)) {
            long vSecondsLeft = vUser.getSecondsLeft(Clock.systemUTC());
            long vNotifySeconds = Long.parseLong(vSettings.getProperty("password.notify.days", "14").trim()) * 86400;
            send(pExchange, 200, TEXT, ("remaining-seconds=" + vSecondsLeft + "\nnotification-expected="
                + (vSecondsLeft < vNotifySeconds) + "\n").getBytes(StandardCharsets.UTF_8));
        } else if ("serverinfo".equals(vPath)) {
            send(pExchange, 200, XML, serverInfo(vSettings));
        } else if ("accessinfo".equals(vPath)) {
            send(pExchange, 200, XML, accessInfo(vAreas, vUser == null ? null : vUser.getDeveloperWorldUser()));
        } else if ("userauthority".equals(vPath)) {
            send(pExchange, 200, XML, userAuthorities(vUser == null
                ? EssData.getList(vSettings, "anonymous.authorities") : vUser.getAuthorities()));
        } else if ("products".equals(vPath)) {
            sendFile(pExchange, aData.getFile(EssData.PRODUCTS));
        } else if ("securitystates".equals(vPath)) {
            sendFile(pExchange, aData.getFile(EssData.SECURITY_STATES));
        } else if ("secs-ticket".equals(vPath)) {
            if (vUser == null) {
                send(pExchange, 403, TEXT, new byte[0]);
            } else {
                send(pExchange, 200, XML, ElevatedAccessHandler.secsTicket(aData, vUser,
                    readQuery(pExchange).getOrDefault("user", "")));
            }
        } else if (!answerServices(pExchange, vPath, vBase, vSettings)) {
            send(pExchange, 404, TEXT, new byte[0]);
        }
    }

    private void changePassword(HttpExchange pExchange, UserAccount pUser, Properties pSettings) throws IOException {
        String vPassword = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int vClasses = 0;
        for (String vClass : new String[] { ".*[A-Z].*", ".*[a-z].*", ".*[0-9].*", ".*[^A-Za-z0-9 ].*" }) {
            vClasses += vPassword.matches(vClass) ? 1 : 0;
        }
        if (vPassword.length() < Integer.parseInt(pSettings.getProperty("password.min.length", "14").trim())
            || vPassword.length() > Integer.parseInt(pSettings.getProperty("password.max.length", "30").trim())
            || !vPassword.matches("\\S+")
            || vClasses < Integer.parseInt(pSettings.getProperty("password.min.classes", "3").trim())) {
            refuse(pExchange, 400, "INSUFFICIENT_COMPLEXITY");
        } else if (pUser.hasPassword(vPassword)) {
            refuse(pExchange, 400, "RECENTLY_USED");
        } else {
            aData.changePassword(pUser, vPassword);
            send(pExchange, 204, TEXT, null);
        }
    }

    /**
     * The device services and the chunks of their files (see {@link ServiceCatalog}): services
     * (a search by model id, "identifier", and free text, "variant"), match and predownload-match
     * (by the identifiers of a device, "predownload-match" for a device that is not at hand),
     * software-services/&lt;id&gt; and product-services/&lt;id&gt; (a whole service),
     * tracks/&lt;id&gt; (the versions of a software service), files/&lt;content id&gt;/chunks (the
     * chunks of a file, each with a link to its bytes that the server signs, so that a download
     * needs no credentials) and those links, which answer the bytes of a chunk with their MD5
     * digest as ETag, from an offset when a Range asks for it.
     *
     * @return false if the path is none of these resources
     */
    private boolean answerServices(HttpExchange pExchange, String pPath, String pBase, Properties pSettings)
        throws IOException {
        String[] vParts = pPath.split("/");
        boolean vOfService = vParts.length == 2
            && Arrays.asList(SOFTWARE_SERVICES, PRODUCT_SERVICES, TRACKS).contains(vParts[0]);
        boolean vOfFile = vParts.length >= 3 && vParts.length <= 4 && FILES.equals(vParts[0])
            && vParts[1].matches("\\d{1,18}") && CHUNKS.equals(vParts[2])
            && (vParts.length == 3 || vParts[3].matches("\\d{1,9}"));
        if (!(vOfService || vOfFile || Arrays.asList("services", "match", "predownload-match").contains(pPath))) {
            return false;
        }
        Map<String, String> vQuery = readQuery(pExchange);
        ServiceCatalog vCatalog = new ServiceCatalog(aData);
        ServiceXml vXml = new ServiceXml(pBase);
        if ("services".equals(pPath)) {
            String vModelId = vQuery.getOrDefault("identifier", "").trim();
            String vText = vQuery.getOrDefault("variant", "").trim();
            if (vModelId.isEmpty() && vText.isEmpty()) {
                refuse(pExchange, 400, "A service search needs a model or a text");
            } else {
                send(pExchange, 200, XML, vXml.infos(vCatalog.search(vModelId, vText)));
            }
        } else if ("match".equals(pPath) || "predownload-match".equals(pPath)) {
            if (!vQuery.containsKey(DeviceIdentifierNames.PRODUCT_OBJECT_ID)) {
                refuse(pExchange, 400, "Missing identifier " + DeviceIdentifierNames.PRODUCT_OBJECT_ID);
            } else if ("match".equals(pPath)) {
                send(pExchange, 200, XML, vXml.matchResponse(vCatalog.match(vQuery, false),
                    vCatalog.getDeviceProblem(vQuery)));
            } else {
                send(pExchange, 200, XML, vXml.infos(vCatalog.match(vQuery, true)));
            }
        } else if (vOfService) {
            Service vService = vCatalog.get(vParts[1]);
            if (vService == null || vService.isSoftwareService() == PRODUCT_SERVICES.equals(vParts[0])) {
                refuse(pExchange, 404, "UNKNOWN");
            } else if (TRACKS.equals(vParts[0])) {
                send(pExchange, 200, XML, vXml.infos(vCatalog.getTrack(vService)));
            } else {
                for (FileResource vFile : vService.getFiles()) {
                    try {
                        vFile.getContent();
                    } catch (IOException pEx) {
                        System.out.println(pEx.getMessage());
                        refuse(pExchange, 404, "MISSING_RESOURCE\n" + vFile.getFileKey());
                        return true;
                    }
                }
                send(pExchange, 200, XML, vXml.service(vService));
            }
        } else {
            FileResource vFile = vCatalog.getFile(Long.parseLong(vParts[1]));
            if (vFile == null) {
                refuse(pExchange, 404, "UNKNOWN");
                return true;
            }
            int vChunkSize = Integer.parseInt(pSettings.getProperty("chunk.size", "1048576").trim());
            int vSize = vFile.getContent().length;
            if (vParts.length == 3) {
                List<String> vLinks = new ArrayList<>();
                List<Long> vSizes = new ArrayList<>();
                String vExpires = String.valueOf(Instant.now().plus(CHUNK_LINK_LIFETIME).getEpochSecond());
                for (int vStart = 0, vNumber = 0; vStart < vSize || vNumber == 0; vStart += vChunkSize, vNumber++) {
                    String vPath = PATH + "/" + FILES + "/" + vParts[1] + "/" + CHUNKS + "/" + vNumber;
                    vLinks.add("http://" + pExchange.getRequestHeaders().getFirst("Host") + vPath + "?expires="
                        + vExpires + "&token=" + sign(vPath + "?" + vExpires));
                    vSizes.add((long) Math.min(vChunkSize, vSize - vStart));
                }
                send(pExchange, 200, XML, ServiceXml.chunks(vFile.getContentId(), vLinks, vSizes));
            } else {
                sendChunk(pExchange, vQuery, vFile.getContent(), Integer.parseInt(vParts[3]), vChunkSize);
            }
        }
        return true;
    }

    /**
     * Sends the bytes of a chunk, or of its rest from the offset that a Range header asks for, if
     * the link is one that the server signed and its time has not run out.
     */
    private void sendChunk(HttpExchange pExchange, Map<String, String> pQuery, byte[] pContent, int pNumber,
        int pChunkSize) throws IOException {
        String vPath = pExchange.getRequestURI().getPath();
        String vExpires = pQuery.getOrDefault("expires", "");
        if (!vExpires.matches("\\d{1,18}") || !sign(vPath + "?" + vExpires).equals(pQuery.get("token"))
            || Instant.ofEpochSecond(Long.parseLong(vExpires)).isBefore(Instant.now())) {
            send(pExchange, 403, TEXT, new byte[0]);
            return;
        }
        int vStart = pNumber * pChunkSize;
        if (vStart > 0 && vStart >= pContent.length) {
            send(pExchange, 404, TEXT, new byte[0]);
            return;
        }
        byte[] vChunk = Arrays.copyOfRange(pContent, vStart, Math.min(vStart + pChunkSize, pContent.length));
        pExchange.getResponseHeaders().set("ETag", "\"" + hex(ServiceCatalog.digest("MD5", vChunk)) + "\"");
        pExchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher vRange = Pattern.compile("bytes=(\\d{1,9})-").matcher(String.valueOf(
            pExchange.getRequestHeaders().getFirst("Range")));
        if (vRange.matches()) {
            int vOffset = Integer.parseInt(vRange.group(1));
            if (vOffset >= vChunk.length) {
                pExchange.getResponseHeaders().set("Content-Range", "bytes */" + vChunk.length);
                send(pExchange, 416, TEXT, new byte[0]);
                return;
            }
            pExchange.getResponseHeaders().set("Content-Range", "bytes " + vOffset + "-" + (vChunk.length - 1) + "/"
                + vChunk.length);
            send(pExchange, 206, OCTETS, Arrays.copyOfRange(vChunk, vOffset, vChunk.length));
        } else {
            send(pExchange, 200, OCTETS, vChunk);
        }
    }

    /**
     * @return the signature of a chunk link: its HMAC-SHA256 with the key of this server, in hex
     */
    private String sign(String pLink) {
        try {
            Mac vMac = Mac.getInstance("HmacSHA256");
            vMac.init(new SecretKeySpec(aLinkKey, "HmacSHA256"));
            return hex(vMac.doFinal(pLink.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException pEx) {
            throw new IllegalStateException(pEx);
        }
    }

    private static String hex(byte[] pBytes) {
        StringBuilder vHex = new StringBuilder();
        for (byte vByte : pBytes) {
            vHex.append(String.format("%02x", vByte));
        }
        return vHex.toString();
    }

    /**
     * @return the parameters of the query of the request, decoded; of a parameter given twice, the last
     */
    private static Map<String, String> readQuery(HttpExchange pExchange) {
        Map<String, String> vQuery = new HashMap<>();
        String vRawQuery = pExchange.getRequestURI().getRawQuery();
        for (String vParameter : vRawQuery == null ? new String[0] : vRawQuery.split("&")) {
            int vEquals = vParameter.indexOf('=');
            if (vEquals > 0) {
                vQuery.put(URLDecoder.decode(vParameter.substring(0, vEquals), StandardCharsets.UTF_8),
                    URLDecoder.decode(vParameter.substring(vEquals + 1), StandardCharsets.UTF_8));
            }
        }
        return vQuery;
    }

    /**
     * Sends a file of the data folder with its Last-Modified time, or "not modified" when it did
     * not change since the time the client gave.
     */
    static void sendFile(HttpExchange pExchange, Path pFile) throws IOException {
        if (!Files.isRegularFile(pFile)) {
            send(pExchange, 404, TEXT, new byte[0]);
            return;
        }
        Instant vModified = Files.getLastModifiedTime(pFile).toInstant().truncatedTo(ChronoUnit.SECONDS);
        pExchange.getResponseHeaders().set("Last-Modified",
            HTTP_DATE.format(vModified.atZone(ZoneOffset.UTC)));
        String vSince = pExchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (vSince != null) {
            try {
                if (!vModified.isAfter(ZonedDateTime.parse(vSince, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant())) {
                    send(pExchange, 304, XML, null);
                    return;
                }
            } catch (DateTimeParseException pEx) {
                // A date the server cannot read is ignored, as HTTP asks.
            }
        }
        send(pExchange, 200, XML, Files.readAllBytes(pFile));
    }

    private static byte[] serverInfo(Properties pSettings) throws IOException {
        return xml(pWriter -> {
            pWriter.writeStartElement("serverinfo");
            element(pWriter, "environmentname", pSettings.getProperty("environment.name"));
            element(pWriter, "environmentclass", pSettings.getProperty("environment.class"));
            element(pWriter, "projectversion", pSettings.getProperty("project.version"));
            element(pWriter, "commitid", pSettings.getProperty("commit.id"));
            element(pWriter, "buildtime", pSettings.getProperty("build.time"));
            pWriter.writeEndElement();
        });
    }

    private static byte[] accessInfo(List<String> pAreas, String pDeveloperWorldUser) throws IOException {
        return xml(pWriter -> {
            pWriter.writeStartElement("accessinfo");
            pWriter.writeStartElement("areas");
            for (String vArea : pAreas) {
                element(pWriter, "area", vArea);
            }
            pWriter.writeEndElement();
            element(pWriter, "dwuser", pDeveloperWorldUser);
            pWriter.writeEndElement();
        });
    }

    private static byte[] userAuthorities(List<String> pAuthorities) throws IOException {
        return xml(pWriter -> {
            pWriter.writeStartElement("user-authority-info");
            pWriter.writeStartElement("user-authorities");
            for (String vAuthority : pAuthorities) {
                element(pWriter, "user-authority", vAuthority);
            }
            pWriter.writeEndElement();
            pWriter.writeEndElement();
        });
    }

    /**
     * Writes an element with its text; a null text leaves the element out.
     */
    static void element(XMLStreamWriter pWriter, String pName, String pText) throws XMLStreamException {
        if (pText != null) {
            pWriter.writeStartElement(pName);
            pWriter.writeCharacters(pText.trim());
            pWriter.writeEndElement();
        }
    }

    interface XmlContent {
        void write(XMLStreamWriter pWriter) throws XMLStreamException;
    }

    static byte[] xml(XmlContent pContent) throws IOException {
        ByteArrayOutputStream vBytes = new ByteArrayOutputStream();
        try {
            XMLStreamWriter vWriter = XMLOutputFactory.newFactory().createXMLStreamWriter(vBytes, "UTF-8");
            vWriter.writeStartDocument("UTF-8", "1.0");
            pContent.write(vWriter);
            vWriter.writeEndDocument();
            vWriter.close();
        } catch (XMLStreamException pEx) {
            throw new IOException(pEx);
        }
        return vBytes.toByteArray();
    }

    /**
     * @return user name and password of a basic authorization, or null for any other
     */
    static String[] decodeBasic(String pAuthorization) {
        if (!pAuthorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String vCredentials = new String(Base64.getDecoder().decode(pAuthorization.substring(6).trim()),
                StandardCharsets.UTF_8);
            int vColon = vCredentials.indexOf(':');
            return vColon < 0 ? null : new String[] { vCredentials.substring(0, vColon), vCredentials.substring(vColon + 1) };
        } catch (IllegalArgumentException pEx) {
            return null;
        }
    }

    /**
     * A refusal names its reason as a plain-text line; a refused login asks for credentials again.
     */
    static void refuse(HttpExchange pExchange, int pStatus, String pReason) throws IOException {
        if (pStatus == 401) {
            pExchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ESS\"");
        }
        send(pExchange, pStatus, TEXT, (pReason + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @param pBody null for an answer without a body
     */
    static void send(HttpExchange pExchange, int pStatus, String pType, byte[] pBody) throws IOException {
        System.out.println(pExchange.getRequestMethod() + " " + pExchange.getRequestURI() + " -> " + pStatus);
        pExchange.getResponseHeaders().set("Content-Type", pType);
        pExchange.sendResponseHeaders(pStatus, pBody == null ? -1 : pBody.length == 0 ? -1 : pBody.length);
        if (pBody != null && pBody.length > 0) {
            try (OutputStream vOut = pExchange.getResponseBody()) {
                vOut.write(pBody);
            }
        }
    }
}
