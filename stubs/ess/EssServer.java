/*
 * Stand-in for the ESS server (the content distribution server that the client logs in to and
 * synchronizes with), which cannot be had here. It runs on this machine with the JDK's HTTP server
 * and answers from a data folder that a user can edit (see stubs/ess/README.md).
 */
package ess;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ESS stand-in: one HTTP server on 127.0.0.1 whose contexts each serve one part of the ESS
 * server or of the servers beside it: the distribution web service ({@link DistributionHandler})
 * with the elevated access of the signed operations ({@link ElevatedAccessHandler}), the
 * NetStorage files ({@link NetStorageHandler}), the application update
 * ({@link ApplicationUpdateHandler}), the MA3 servlet server's user registration and new passwords
 * ({@link ServletServerHandler}) and the servers that the client reports to
 * ({@link TrackingHandler}).
 * <p>
 * Usage: java -cp target/classes ess.EssServer [data folder] [port]
 */
public class EssServer {

    /** The port that the client's start configuration points at. */
    public static final int DEFAULT_PORT = 8090;

    private final HttpServer aServer;
    private final ExecutorService aExecutor;

    /**
     * Binds the server to this machine; it answers once {@link #start()} ran.
     *
     * @param pDataFolder the data folder to answer from
     * @param pPort the port, 0 for any free one
     * @throws IOException if the port cannot be bound
     */
    public EssServer(Path pDataFolder, int pPort) throws IOException {
        EssData vData = new EssData(pDataFolder);
        aServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
        aServer.createContext(DistributionHandler.PATH, new DistributionHandler(vData));
        aServer.createContext(ElevatedAccessHandler.PATH, new ElevatedAccessHandler(vData));
        aServer.createContext(NetStorageHandler.PATH, new NetStorageHandler(vData));
        aServer.createContext(ApplicationUpdateHandler.PATH, new ApplicationUpdateHandler(vData));
        aServer.createContext(ServletServerHandler.PATH, new ServletServerHandler(vData));
        for (String vPath : TrackingHandler.PATHS) {
            aServer.createContext(vPath, new TrackingHandler(vData, vPath));
        }
        aExecutor = Executors.newCachedThreadPool();
        aServer.setExecutor(aExecutor);
    }

    public void start() {
        aServer.start();
    }

    public void stop() {
        aServer.stop(0);
        aExecutor.shutdownNow();
    }

    /**
     * @return the port the server listens on
     */
    public int getPort() {
        return aServer.getAddress().getPort();
    }

    public static void main(String[] pArgs) throws IOException {
        Path vDataFolder = Paths.get(pArgs.length > 0 ? pArgs[0] : "stubs/ess/data");
        int vPort = pArgs.length > 1 ? Integer.parseInt(pArgs[1]) : DEFAULT_PORT;
        EssServer vServer = new EssServer(vDataFolder, vPort);
        vServer.start();
        System.out.println("ESS stand-in on http://127.0.0.1:" + vServer.getPort() + " (" + DistributionHandler.PATH
            + ", " + NetStorageHandler.PATH + ", " + ApplicationUpdateHandler.PATH + ", " + ServletServerHandler.PATH + ", "
            + String.join(", ", TrackingHandler.PATHS) + "), data folder " + vDataFolder.toAbsolutePath());
    }
}
