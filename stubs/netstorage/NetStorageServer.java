/*
 * Stand-in for the NetStorage resource host (the static files under the preferences ng/resource.url
 * and application.update/url.root: the NG properties and the AppSync meta data and application files
 * that the update wizard reads at its start), which cannot be had here. It runs on this machine with
 * the JDK's HTTP server and answers from a data folder that a user can edit.
 */
package netstorage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * The NetStorage stand-in: a GET of a path answers the file of the same path under the data folder,
 * read on every request, with its change time as Last-Modified; a request whose If-Modified-Since is
 * not older than the file gets 304, as the AppSync version check expects. A path that names no file
 * of the folder gets 404.
 * <p>
 * Usage: java -cp target/classes netstorage.NetStorageServer [data folder] [port]
 */
public class NetStorageServer {

    /** The port that the wizard's settings point at. */
    public static final int DEFAULT_PORT = 8091;

    private final HttpServer aServer;
    private final Path aDataFolder;

    /**
     * Binds the server to this machine; it answers once {@link #start()} ran.
     *
     * @param pDataFolder the data folder to answer from
     * @param pPort the port, 0 for any free one
     * @throws IOException if the port cannot be bound
     */
    public NetStorageServer(Path pDataFolder, int pPort) throws IOException {
        aDataFolder = pDataFolder.toAbsolutePath().normalize();
        aServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
        aServer.createContext("/", this::answer);
    }

    public void start() {
        aServer.start();
    }

    private void answer(HttpExchange pExchange) throws IOException {
        try (HttpExchange vExchange = pExchange) {
            Path vFile = aDataFolder.resolve(vExchange.getRequestURI().getPath().substring(1)).normalize();
            if (!"GET".equals(vExchange.getRequestMethod())) {
                vExchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
            } else if (!vFile.startsWith(aDataFolder) || !Files.isRegularFile(vFile)) {
                vExchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            } else {
                Instant vChanged = Files.getLastModifiedTime(vFile).toInstant().truncatedTo(ChronoUnit.SECONDS);
                vExchange.getResponseHeaders().set("Last-Modified",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(vChanged.atZone(ZoneOffset.UTC)));
                if (isUnchangedSince(vExchange.getRequestHeaders().getFirst("If-Modified-Since"), vChanged)) {
                    vExchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_MODIFIED, -1);
                } else {
                    byte[] vBody = Files.readAllBytes(vFile);
                    vExchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, vBody.length);
                    try (OutputStream vOut = vExchange.getResponseBody()) {
                        vOut.write(vBody);
                    }
                }
            }
        }
    }

    private static boolean isUnchangedSince(String pIfModifiedSince, Instant pChanged) {
        if (pIfModifiedSince == null) {
            return false;
        }
        try {
            return !pChanged.isAfter(ZonedDateTime.parse(pIfModifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME)
                .toInstant());
        } catch (DateTimeParseException pEx) {
            return false;
        }
    }

    public static void main(String[] pArgs) throws IOException {
        Path vDataFolder = Paths.get(pArgs.length > 0 ? pArgs[0] : "stubs/netstorage/data");
        int vPort = pArgs.length > 1 ? Integer.parseInt(pArgs[1]) : DEFAULT_PORT;
        new NetStorageServer(vDataFolder, vPort).start();
        System.out.println("NetStorage stand-in on http://127.0.0.1:" + vPort + "/, data folder "
            + vDataFolder.toAbsolutePath());
    }
}
