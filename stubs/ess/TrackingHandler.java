/*
 * Stand-in for the servers that the client reports to (the ESS tracking server of the device
 * sessions, preferences ess.tracking/*; the RCA server of the diagnostics, rca/*; the analytics
 * server of the user-behaviour events, analytics.ga/*), which cannot be had here. Each is one
 * context of the ESS stand-in's server, and keeps what it receives in the received folder of its
 * data folder.
 */
package ess;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * A report server: each POST to {@code <context>[/<path>]} is kept as a file of
 * {@code received/<context>[/<path>]} in the data folder, named by the time it came and a
 * sequence number, with its body as it was sent (unpacked where its Content-Encoding is gzip),
 * and answered 200.
 */
class TrackingHandler extends StandInHandler {

    /** The contexts: the tracking of the device sessions, the RCA diagnostics, the analytics. */
    static final String[] PATHS = { "/esstracking", "/rca", "/analytics" };

    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    /** The time a received request came, in the names of the files that keep it. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    TrackingHandler(EssData pData, String pPath) {
        super(pData, pPath, "received" + pPath);
    }

    @Override
    void answer(HttpExchange pExchange) throws IOException {
        Path vFolder = getFile(pExchange);
        if (!"POST".equals(pExchange.getRequestMethod())) {
            DistributionHandler.send(pExchange, 405, DistributionHandler.TEXT, null);
        } else if (vFolder == null) {
            DistributionHandler.send(pExchange, 404, DistributionHandler.TEXT, null);
        } else {
            Files.createDirectories(vFolder);
            Path vFile = vFolder.resolve(TIME.format(LocalDateTime.now()) + "-" + SEQUENCE.incrementAndGet()
                + extension(pExchange.getRequestHeaders().getFirst("Content-Type")));
            InputStream vBody = pExchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(pExchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                vBody = new GZIPInputStream(vBody);
            }
            // Written beside, then moved, so that the folder never shows a file half written.
            Path vPart = vFile.resolveSibling(vFile.getFileName() + ".part");
            Files.copy(vBody, vPart);
            Files.move(vPart, vFile, StandardCopyOption.ATOMIC_MOVE);
            DistributionHandler.send(pExchange, 200, DistributionHandler.TEXT, null);
            System.out.println("  kept as " + vFile);
        }
    }

    private static String extension(String pContentType) {
        String vType = pContentType == null ? "" : pContentType.toLowerCase();
        if (vType.contains("xml")) {
            return ".xml";
        } else if (vType.contains("zip")) {
            return ".zip";
        } else if (vType.contains("json")) {
            return ".json";
        } else if (vType.startsWith("text/") || vType.contains("form-urlencoded")) {
            return ".txt";
        }
        return ".bin";
    }
}
