package com.velnenor.cs.ma.fc.p2p.upload;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Listens for P2P connections from clients that want to get a specific file. 
 */
public class FileDataServer implements FileDataSenderCallback {
    /**
     * accept() is interrupted by this timeout; the resulting exception stops the listener loop.
     */
    private static final int ONE_MINUTE_IN_MS = 60000;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * the server socket channel to accept connections with.
     */
    private ServerSocketChannel aServerSocketChannel;

    // Stop listening flag
    private boolean aTerminate;

    /**
     * The port number that will be used in the tcp connections.
     */
    private int aPort;

    /**
     * The check in the listener uses ">", so up to 16 senders can run at once before new
     * connections are refused.
     */
    private static final int MAX_CLIENT_CONNECTIONS = 15;

    /**
     * Updated from the listener thread and from sender threads through connectionClosed; updates
     * are synchronized on this server.
     */
    private volatile int aNbrOfFileDataSenders;

    private final UploadListener aUploadListener;

    private OSGiServiceLookUp aOSGiServiceLookUp;
    
    /**
     * Set up the File server for P2P connections
     * @param aPort the port to use
     * @param aUploadListener notified when uploads start and finish
     * @param aOSGiServiceLookUp used by the senders to access local storage
     */
    public FileDataServer(int aPort, UploadListener aUploadListener, OSGiServiceLookUp aOSGiServiceLookUp) {
        this.aPort = aPort;
        this.aUploadListener = aUploadListener;
        aTerminate = false;
        aNbrOfFileDataSenders = 0;
        this.aOSGiServiceLookUp = aOSGiServiceLookUp;
    }

    /**
     * Opens the server socket and starts listening for connections.
     * @return the port number that this server is listening on.
     * @throws IOException if could not open socket
     */
    public int start() throws IOException {
        try {
            aServerSocketChannel = ServerSocketChannel.open();
            aServerSocketChannel.socket().setSoTimeout(ONE_MINUTE_IN_MS);
            aServerSocketChannel.configureBlocking(true);
            // Port 0 lets the system choose a free port; the actual port is read back on the next
            // line and returned.
            aServerSocketChannel.socket().bind(new InetSocketAddress(aPort));
            aPort = aServerSocketChannel.socket().getLocalPort();
            aLogger.info("P2P FileDataServer started on port: " + aPort);
            ConnectionListener connectionListener = new ConnectionListener();
            new Thread(connectionListener, "P2PConnectionListener").start();
            return aPort;
        } catch (IOException e) {
            String error = "Failed to start P2P on port " + aPort + ": " + e.getMessage();
            aLogger.error(P2PErrorCodes.EC_B2_011, error, e);
            // The original exception is wrapped with a message that includes the port that failed.
            throw new IOException(error, e);
        }
    }

    /**
     * Method to stop listening on the socket.
     */
    public void stop() {
        // Set before closing so the exception thrown by the interrupted accept() is treated as a
        // normal shutdown and not logged as a warning.
        aTerminate = true;
        if (aServerSocketChannel != null && aServerSocketChannel.isOpen()) {
            try {
                aServerSocketChannel.close();
            } catch (IOException e) {
                aLogger.debug("Got exception on stop, ignoring it and continuing with shutdown");
                aLogger.trace(e);
            }
        }
    }

    /**
     * Called by a FileDataSenderThread when its client connection has been closed.
     */
    @Override
    public synchronized void connectionClosed() {
        // Guards against the count going negative and against reporting more finished uploads than
        // started ones.
        if (aNbrOfFileDataSenders > 0) {
            aNbrOfFileDataSenders--;
            aUploadListener.finishedUploadingFile();
        } else { 
            //Should not happen!
            aLogger.debug("Ignoring duplicate call to connectionClosed()");
        }
    }

    /**
     * The listener will listen on a port and start a new FileDataSenderThread for connections. 
     */
     class ConnectionListener implements Runnable {

         /**
          * Main ConnectionListener method.
          */
         @Override
        public void run() {
            try {
                while (!aTerminate) {
                    SocketChannel connection = aServerSocketChannel.accept();

                    // Refused connections are closed immediately and neither counted nor reported
                    // to the upload listener.
                    if (aNbrOfFileDataSenders > MAX_CLIENT_CONNECTIONS) {
                        aLogger.debug("Refusing to serve P2P client since all connections are busy.");
                        try {
                            connection.close();
                        } catch (IOException exc) {
                            aLogger.debug("Exception when closing P2P connection: " + exc.getMessage());
                            aLogger.trace(exc);
                        }

                        // Skip following at new connection request
                        continue;
                    }

                    // Counted before the thread starts so the matching decrement in
                    // connectionClosed can never run first.
                    int senderNumber;
                    synchronized (FileDataServer.this) {
                        aNbrOfFileDataSenders++;
                        senderNumber = aNbrOfFileDataSenders;
                    }
                    FileDataSenderThread fileDataSenderThread = new FileDataSenderThread(
                            "P2PFileDataSender_" + senderNumber, connection,
                            FileDataServer.this, aOSGiServiceLookUp);
                    
                    aUploadListener.startedUploadingFile();
                    fileDataSenderThread.start();
                }
            } catch (IOException e) {
                // Make sure we don't get hickups (i.e. log stacktrace etc) on shutdown
                if (!aTerminate) {
                    aLogger.warn(P2PErrorCodes.EC_B2_001,
                            "P2P Connection listener shutting down: " + e.getMessage());
                    aLogger.trace(e);
                    aTerminate = true;
                }
            }
        }
    }

}
