/*
 * Uploads diagnostics files to the server in the background, one at a time. start queues the .dgn
 * files already in the diagnostics directory, registers this object as an OSGi event handler for
 * "DiagnosticCollectedTopic", and launches a daemon thread that takes files from the shared deque
 * in order. handleEvent appends the files named in events to the same deque. For each file the
 * thread waits until the server is available, sends it, and deletes the file whether or not
 * sending succeeded.
 */
package com.velnenor.cs.ma.fc.core.adapter.diagnostic;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileDiagnostic;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.DiagnosticSenderFactory;
import com.velnenor.cs.ma3.serviceclient.core.communication.FeedbackSender;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.SendDiagnosticDataCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;
import com.velnenor.cs.ma3.serviceclient.core.service.diagnostic.DiagnosticsFileImplReader;
import com.velnenor.cs.network.server.ServerConnectionManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

public class DiagnosticsSender implements EventHandler {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final File aDiagDir;
    private final ServerConnectionManager aServerConnMgr;
    /**
     * Unbounded, thread-safe queue filled by start and by event-delivery threads and drained by
     * the single sender thread.
     */
    private final LinkedBlockingDeque<File> aFileDeque;
    private Thread aSenderThread;

    public DiagnosticsSender(File theDiagDir, ServerConnectionManager theServerConnMgr) {
        aDiagDir = theDiagDir;
        aServerConnMgr = theServerConnMgr;
        aFileDeque = new LinkedBlockingDeque<File>();
    }

    public synchronized void start() {

        // Add all files already on disk.
        File[] theirFiles = aDiagDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".dgn");
            }
        });
        // listFiles gives null when the path is not a directory or cannot be read; then nothing is
        // queued, but listening and the sender thread still start.
        if (theirFiles != null) {
            List<File> theirList = Arrays.asList(theirFiles);
            aFileDeque.addAll(theirList);
        } else {
            aLogger.debug("Diagnostics directory doesn't exist: " + aDiagDir);
        }

        // Start listening for diagnostic events.
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        BundleContext theirBundleContext = bundle.getBundleContext();
        Dictionary<String, Object> properties = new Hashtable<String, Object>();
        properties.put(EventConstants.EVENT_TOPIC, "DiagnosticCollectedTopic");
        theirBundleContext.registerService(EventHandler.class.getName(), this, properties);
        aLogger.debug("Started listening for events on topic: " + "DiagnosticCollectedTopic");

        // Start sender thread as a daemon thread.
        aSenderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // takeFirst blocks while the deque is empty; an interrupt during that wait
                    // ends the loop and the thread, and as a daemon it does not keep the JVM
                    // alive.
                    while (true) {
                        // Block until we got a file.
                        File theFile = aFileDeque.takeFirst();
                        // readAndSendFile catches every Exception, so one bad file does not stop
                        // the loop.
                        readAndSendFile(theFile);
                    }
                } catch (InterruptedException e) {
                    // Interrupted, stop sending.
                }
            }
        }, "DiagnosticSenderThread");
        aSenderThread.setDaemon(true);
        aSenderThread.start();
    }

    void readAndSendFile(File theFile) {
        try {
            // The file is read before the wait, so an unreadable file is logged and deleted
            // without waiting for the server.
            DataFileDiagnostic theDiagnosticData = DiagnosticsFileImplReader.readFile(theFile);
            aLogger.debug("Sending diagnostics file to server: " + theFile.getAbsolutePath());

            // Wait for server connection.
            while(!aServerConnMgr.serverAvailable()) {
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) { }
            }
            
            sendDiagnostics(theDiagnosticData);
        } catch (Exception e) {
            aLogger.error(
                    CoreAdapterErrorCodes.EC_B5_008,
                    "Failed to send diagnostics file: " + e.getMessage()
                            + ". File will be deleted: " + theFile.getAbsolutePath(), e);
        } finally {
            // Runs after success and failure alike, so a failed upload is never retried; the
            // exists check skips files already gone.
            if (theFile.exists() && !theFile.delete()) {
                aLogger.warn(CoreAdapterErrorCodes.EC_B5_014,
                        "Failed to delete diagnostics file: " + theFile.getAbsolutePath());
            }
        }
    }

    /**
     * Any reply other than "OK", case ignored, raises Ma3ServerException with code -113, which
     * readAndSendFile logs before deleting the file.
     */
    void sendDiagnostics(DataFileDiagnostic theDiagnosticData) throws ServerBusyException, Ma3ServerException {
        FeedbackSender theFeedbackSender = DiagnosticSenderFactory.getFeedbackSender();
        final SendDiagnosticDataCall theCall = new SendDiagnosticDataCall(theDiagnosticData);
        ServerResponse theResponse = theFeedbackSender.sendFeedback(theCall);
        String theServerResp = theCall.handleResponse(theResponse);
        if (theServerResp.equalsIgnoreCase("OK")) {
            aLogger.debug("Successfully sent diagnostics for version " + theDiagnosticData.getHeaderVersion()
                    + " collected at " + theDiagnosticData.getTimestamp());
        } else {
            throw new Ma3ServerException("Failed to send diagnostics to back-end.", -113);
        }
    }

    @Override
    public void handleEvent(Event theEvent) {
        // Only events on the registered topic carrying a non-null FILE property are queued, at the
        // tail behind anything already waiting.
        if ("DiagnosticCollectedTopic".equals(theEvent.getTopic())) {
            File theFile = (File) theEvent.getProperty("FILE");
            if (theFile != null) {
                aFileDeque.add(theFile);
            } else {
                aLogger.debug("Ignoring diagnostic event without any file: " + theEvent);
            }
        } else {
            aLogger.debug("Ignoring unsupported event:" + theEvent);
        }
    }
}
