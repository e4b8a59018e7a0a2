/*
 * Stand-in for the ESS server and the servers beside it: what each context of the stand-in's server
 * does with a request that it cannot answer.
 */
package ess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;

/**
 * A context of the stand-in, answering from a folder of the data folder: a request that fails is printed and answered 500 with its error, and every exchange is
 * closed.
 */
abstract class StandInHandler implements HttpHandler {

    private final String aPath;
    private final Path aFolder;

    /**
     * @param pData the data folder
     * @param pPath the path of the context, e.g. "/ns"
     * @param pFolder the context's folder, relative to the data folder, e.g. "ns"
     */
    StandInHandler(EssData pData, String pPath, String pFolder) {
        aPath = pPath;
        aFolder = pData.getFile(pFolder).toAbsolutePath().normalize();
    }

    /**
     * @return the folder of the context
     */
    Path getFolder() {
        return aFolder;
    }

    /**
     * @return the file of the context's folder that the request's path names, or null for a path
     *         that leads out of the folder
     */
    Path getFile(HttpExchange pExchange) {
        Path vFile = aFolder.resolve(pExchange.getRequestURI().getPath().substring(aPath.length())
            .replaceAll("^/+", "")).normalize();
        return vFile.startsWith(aFolder) ? vFile : null;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {
        try {
            answer(pExchange);
        } catch (IOException | GeneralSecurityException | RuntimeException pEx) {
            pEx.printStackTrace();
            DistributionHandler.send(pExchange, 500, DistributionHandler.TEXT,
                String.valueOf(pEx).getBytes(StandardCharsets.UTF_8));
        } finally {
            pExchange.close();
        }
    }

    /**
     * Answers the request.
     */
    abstract void answer(HttpExchange pExchange) throws IOException, GeneralSecurityException;
}
