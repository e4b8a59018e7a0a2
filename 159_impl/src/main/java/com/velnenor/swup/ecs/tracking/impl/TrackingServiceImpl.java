package com.velnenor.swup.ecs.tracking.impl;

import com.google.common.base.Charsets;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.ConnectionEventBuilder;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ecs.tracking.api.TrackingConfiguration;
import com.velnenor.swup.ecs.tracking.api.TrackingPreferences;
import com.velnenor.swup.ecs.tracking.api.TrackingService;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Default implementation of {@link TrackingService}.
 */
public class TrackingServiceImpl implements TrackingService {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * A fixed placeholder checksum is written into every tracking before it is stored.
     */
    private static final String TRACKING_CHECKSUM_DEFAULT = "Ti9B";
    private static final String RUN_INSTRUCTION = "GO";
    /**
     * Files of this size or larger, about 15 MB, have their logs removed before upload.
     */
    private static final long MAX_FILE_SIZE = 15000000;
    private static final String FAILED_TO_OFFER_RUN_INSTRUCTIONS_MESSAGE =
            "Failed to offer run instructions to tracking sending "
                    + "(probably ok, but if it doesn't run at "
                    + "all we have an issue";
    private static final int SHUTDOWN_TAKE_LOCK_TIMEOUT = 1;
    private static final int SHUTDOWN_UPLOAD_LOCK_TIMEOUT = 5;
    /**
     * This is only the starting buffer size of 30 KB; the stream grows as needed.
     */
    private static final int BYTE_ARRAY_SIZE_30 = 30 * 1024;

    private CommunicationClient aCommunicationClient;
    private TrackingConfiguration aConfig;
    private boolean aConfigOk;
    private TrackingStorage aStorage;
    private final BlockingQueue<String> aInstructionQueue;
    private Thread aUploadThread;
    private EventListener aEventListener;
    private final Lock aAddToQueueLock = new ReentrantLock();
    private final ReentrantLock aUploadLock = new ReentrantLock();
    private final ReentrantLock aTakeLock = new ReentrantLock();
    private boolean aRun;

    /**
     * Create a tracking service that listens for events. It is not fully initialized until
     * a user logged in event supplies what is needed to build the configuration.
     */
    public TrackingServiceImpl() {
        aInstructionQueue = new LinkedBlockingDeque<>();

        // If no event service is available, no login event can arrive, so the service never gets a
        // configuration.
        getEventService().ifPresent(s -> s.addEventListener(getEventListener(), AbstractEvent.class));
        // All initialization is performed asynchronously in initializeConfig in a handleEvent call.
    }

    /**
     * Builds the configuration from the stored preferences and sets it to the {@link TrackingService}.
     * @param aEvent   the login event providing the data path and client information.
     */
    private void initializeConfig(UserLoggedInEvent aEvent) {
        String host = PreferenceStorageProvider.getStorageService().getStringValue(TrackingPreferences.TRACKING_HOST);
        String path = PreferenceStorageProvider.getStorageService().getStringValue(TrackingPreferences.TRACKING_PATH);
        int port = PreferenceStorageProvider.getStorageService().getIntegerValue(TrackingPreferences.TRACKING_PORT);
        String scheme =
                PreferenceStorageProvider.getStorageService().getStringValue(TrackingPreferences.TRACKING_SCHEME);
        int connectionTimeout =
                PreferenceStorageProvider.getStorageService().getIntegerValue(
                        TrackingPreferences.TRACKING_CONNECTION_TIMEOUT);
        int maxConnections =
                PreferenceStorageProvider.getStorageService().getIntegerValue(
                        TrackingPreferences.TRACKING_MAX_NBR_CONNECTIONS);
        String storageLocation =
                PreferenceStorageProvider.getStorageService().getStringValue(
                        TrackingPreferences.TRACKING_STORAGE_LOCATION);
        int storageDays =
                PreferenceStorageProvider.getStorageService().getIntegerValue(
                        TrackingPreferences.TRACKING_STORAGE_DAYS);
        String archivation =
                PreferenceStorageProvider.getStorageService().getStringValue(
                        TrackingPreferences.TRACKING_ARCHIVATION);

        // The storage folder is resolved relative to the data path of the user who logged in.
        setConfig(new TrackingConfiguration(host, path, port, scheme, connectionTimeout, maxConnections,
                new File(aEvent.getDataPath(), storageLocation), storageDays, archivation,
                aEvent.getClientInfo().getFriendlyName(), aEvent.getClientInfo().getVersion().getVersion()));
    }

    /**
     * Sets the configuration to the {@link TrackingService} It is necessary to initialize the
     * service. The service will not work without it.
     *
     * @param aConfig the configuration for the {@link TrackingService}
     */
    public void setConfig(TrackingConfiguration aConfig) {
        // Only the first configuration is used; later login events are ignored, so preference
        // changes take effect only after a restart.
        if (this.aConfig != null) {
            aLogger.debug("Config already set");
            return;
        }
        this.aConfig = aConfig;
        this.aStorage = new TrackingStorageImpl(aConfig);
        // The upload thread is started before aConfigOk is set, so checkConfig may report false
        // for a short time while the thread is already running.
        startUploadThread();
        this.aConfigOk = true;
    }

    /**
     * Returns true if the configuration is ok.
     *
     * @return true if the configuration is ok
     */
    public boolean checkConfig() {
        return aConfigOk;
    }

    /**
     * This is the main function where tracking reports can enter the critical trackingService for
     * further processing. It is guarded by a lock so that even if two or more threads
     * call this function in parallel, only one is allowed to continue in the method body.
     *
     * @param aData the {@link TrackingRepresentation} to send
     */
    @Override
    public void sendTrackingData(TrackingRepresentation aData) {
        String logPrefix = "Send Tracking Data: ";
        try {
            // This lock also keeps out new trackings while shutdownUploadThread runs, because
            // shutdown never releases it.
            aAddToQueueLock.lock();
            aLogger.debug(logPrefix + "Locked add to queue lock");

            if (aData == null) {
                return;
            }

            ExecutionInfoRepresentation executionInfo = aData.getConnectedDeviceTracking().getExecutionInfo();
            // Log data is Base64 encoded in place before storing, so the stored XML holds the
            // encoded text.
            executionInfo.setLogs(LogDataCalculator.encodeListToBase64(executionInfo.getLogs(),
                    LogDataCalculator.CharsetsEnum.UTF8));
            aData.setChecksum(TRACKING_CHECKSUM_DEFAULT);

            // aStorage is set only after configuration; a call before the login event causes a
            // NullPointerException.
            File trackingFile = aStorage.storeTrackingData(aData);

            // Only one run instruction is queued at a time, because one upload pass sends every
            // unsent file.
            if (trackingFile != null && aInstructionQueue.isEmpty()) {
                aLogger.debug(logPrefix + "Stored tracking to disk: " + trackingFile.getName());
                if (!aInstructionQueue.offer(RUN_INSTRUCTION)) {
                    aLogger.warn(FAILED_TO_OFFER_RUN_INSTRUCTIONS_MESSAGE);
                }
            }
        } catch (JAXBException e) {
            aLogger.warn(TrackingErrorCodes.EC_BE_000, "Failed to store tracking", e);
        } finally {
            aAddToQueueLock.unlock();
            aLogger.debug(logPrefix + "Unlocked add to queue lock");
        }
    }

    /**
     * Returns true if stored trackings wait to be sent. Before the configuration is set there is
     * no storage, so nothing waits.
     *
     * @return true if there are unsent tracking files
     */
    @Override
    public boolean hasUnsentTracking() {
        return aStorage != null && !aStorage.loadUnsentTrackingFiles().isEmpty();
    }

    /**
     * Called from {@link Activator#stop(BundleContext)}.
     */
    public void stop() {
        // Locks are taken first so an upload already running can finish before the thread is
        // interrupted.
        shutdownUploadThread();
        if (aUploadThread != null) {
            // Clearing the flag without the interrupt would leave the thread blocked on take().
            aRun = false;
            aUploadThread.interrupt();
        }
        getEventService().ifPresent(s -> s.removeEventListener(getEventListener()));
    }

    /**
     * Initiate the upload thread.
     */
    private void startUploadThread() {
        aLogger.debug("Starting tracking upload thread");
        aRun = true;
        aUploadThread = new Thread(new UploadThread(), "TrackingUploadThread");
        aUploadThread.start();
    }

    /**
     * The upload thread which sends stored tracking files to the server.
     */
    private class UploadThread implements Runnable {

        /**
         * Keeps reading and sending stored tracking files until the service is stopped.
         */
        @Override
        public void run() {
            aCommunicationClient = CommunicationClientFactory.getInstance().createCommunicationClient(aConfig);
            // The first pass runs right away, so files left unsent from earlier sessions get
            // uploaded.
            aInstructionQueue.add(RUN_INSTRUCTION);

            try {
                while (aRun) {
                    readAndSendTrackingFiles(aCommunicationClient);
                }
                // This is reached only when aRun is cleared between passes; otherwise the
                // interrupt path shuts the client down.
                aCommunicationClient.shutdown();
            } catch (InterruptedException e) {
                //Thread interrupted is ok, so we can ignore this exception
                Thread.currentThread().interrupt();
                //Shutdown on exit
                aCommunicationClient.shutdown();
            }
        }

        /**
         * Waits for a run instruction and posts the unsent tracking files to the server.
         *
         * @throws InterruptedException if interrupted while waiting.
        */
        private void readAndSendTrackingFiles(CommunicationClient aClient) throws InterruptedException {
            String logPrefix = "Read and Send Tracking Files: ";
            // Initiate fileName to empty string so the error logs never show null.
            String fileName = "";
            try {
                aTakeLock.lockInterruptibly();
                aLogger.debug(logPrefix + "Acquired take lock");
                aLogger.debug(logPrefix + "Trying to take from instruction queue");
                // take() blocks while holding the take lock, so shutdown can time out waiting for
                // it when the queue is empty.
                aInstructionQueue.take();
                aLogger.debug(logPrefix + "Got instruction from instruction queue");
                // The upload lock is taken before the take lock is released, so shutdown never
                // sees both locks free during an upload.
                aUploadLock.lock();
                aLogger.debug(logPrefix + "Acquired upload lock");
                aTakeLock.unlock();
                aLogger.debug(logPrefix + "Released take lock");

                for (File trackingFile : aStorage.loadUnsentTrackingFiles()) {
                    fileName = trackingFile.getName();
                    long fileSize = trackingFile.length();
                    if (fileSize >= MAX_FILE_SIZE) {
                        aLogger.error("Tracking file: " + fileName + " size is: " + fileSize
                                + " which is over 15MB, removing logs from tracking");
                        trackingFile = aStorage.removeLogsFromTrackingFile(trackingFile);
                    }
                    // A file that fails to post is left unsent and tried again on the next run
                    // instruction.
                    if (postTracking(aClient, aConfig.getPath(), trackingFile)) {
                        aStorage.handleSentTrackingFile(trackingFile);
                    }
                }
            } catch (IOException e) {
                // An I/O error ends the current pass, so the remaining files wait for the next
                // instruction.
                aLogger.error("Failed to send tracking file: " + fileName, e);
            } catch (JAXBException e) {
                aLogger.error("Failed to unmarshal tracking file: " + fileName, e);
            } finally {
                // Each lock may or may not be held, depending on where an exception was thrown, so
                // only held locks are released.
                if (aUploadLock.isHeldByCurrentThread()) {
                    aUploadLock.unlock();
                    aLogger.debug(logPrefix + "Released upload lock");
                }

                if (aTakeLock.isHeldByCurrentThread()) {
                    aTakeLock.unlock();
                    aLogger.debug(logPrefix + "Released take lock in finally clause");
                }
            }
        }

        /**
         * Executes the posting to server.
         *
         * @return true if it all went well false otherwise
         * @throws IOException if tracking could not be posted.
         */
        private boolean postTracking(CommunicationClient aClient, String aPath, File aToSend) throws IOException {
            HttpEntity entity =
                EntityBuilder.create().setFile(aToSend)
                    .setContentType(ContentType.APPLICATION_XML.withCharset(Charsets.UTF_8)).gzipCompress().build();
            HttpPost post = new HttpPost(aPath);
            post.setEntity(entity);
            aLogger.debug("Executing: " + aClient.getHttpHost().toString() + post.getURI().toString());
            try {
                HttpResponse response = aClient.execute(post);
                aLogger.debug("Send tracking response: " + response.getStatusLine());

                int statusCode = response.getStatusLine().getStatusCode();
                // Only 2xx statuses count as sent; any other status leaves the file to be sent
                // again later.
                if (statusCode >= 200 && statusCode < 300) { // response was ok...
                    // process the event, changing state of our event tracker
                    postEvent(ConnectionEventBuilder.createOnlineEvent());
                    aLogger.debug("Tracking successfully sent: " + aToSend.getName());
                    return true;
                } else { // response over the net was not ok...
                    aLogger.warn(TrackingErrorCodes.EC_BE_001, "Failed to send tracking: " + aToSend.getName()
                            + "\n" + EntityUtils.toString(response.getEntity()));
                }
            } catch (IOException e) {
                // we throw new event that we have a connection problem
                postEvent(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
                // rethrow this exception for better failure management
                throw e;
            }
            return false;
        }

        /**
         * Sending an event without catching exception.
         */
        private void postEvent(Event aEvent) {
            getEventService().ifPresent(s -> s.postEvent(aEvent));
        }

    }

    /**
     * Marshal the TrackingInformation object into an xml string.
     *
     * @param aTracking the tracking that is going to be marshaled
     * @return an xml formatted string containing the TrackingInformation
     * @throws JAXBException if the marshaling of the XML fails.
     */
    static String marshal(Object aTracking) throws JAXBException {
        String target = Charsets.UTF_8.name();
        JAXBContext jaxbContext = JAXBContext.newInstance(aTracking.getClass());
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, target);

        // First we do the marshaling manually from XML to string to make sure we don't mess
        // around with the encoding.
        ByteArrayOutputStream out = new ByteArrayOutputStream(BYTE_ARRAY_SIZE_30);
        // The writer's charset matches JAXB_ENCODING, so the XML declaration matches the bytes
        // written.
        marshaller.marshal(aTracking, new OutputStreamWriter(out, Charsets.UTF_8));
        try {
            return out.toString(target);
        } catch (UnsupportedEncodingException e) {
            aLogger.error("Failed to convert output stream to string", e);
            throw new IllegalCharsetNameException(target);
        }
    }

    /**
     * Unmarshals the XML representation of a tracking file into a {@link TrackingRepresentation}.
     *
     * @param aFile    the file containing the XML object to unmarshal
     * @return the {@link TrackingRepresentation} for this XML
     * @throws JAXBException if the unmarshaling of the XML fails.
     */
    static TrackingRepresentation unmarshal(File aFile) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(TrackingRepresentation.class);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        return (TrackingRepresentation) jaxbUnmarshaller.unmarshal(aFile);
    }

    private EventListener getEventListener() {
        if (this.aEventListener == null) {
            this.aEventListener = new EventListener() {
                @Override
                public void handleEvent(Event aEvent) {
                    // A login event both configures the service and starts the upload thread.
                    if (aEvent instanceof UserLoggedInEvent) {
                        initializeConfig((UserLoggedInEvent) aEvent);
                    }
                    if (aEvent instanceof OnlineEvent) {
                        // Going back online starts an upload pass unless one is already queued.
                        if (aInstructionQueue.isEmpty() && !aInstructionQueue.offer(RUN_INSTRUCTION)) {
                            aLogger.warn(FAILED_TO_OFFER_RUN_INSTRUCTIONS_MESSAGE);
                        }
                    }

                }
            };
        }
        return this.aEventListener;
    }

    /**
     * Gets the event service.
     *
     * @return {@link EventService} if available, absent if not
     */
    private Optional<EventService> getEventService() {
        // The lookup is repeated on every call, so the event service found can differ between
        // calls.
        BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        OSGiServiceLookUp serviceLookup = new OSGiServiceLookUpUtil(bc);
        return Optional.ofNullable(serviceLookup.getService(EventService.class));
    }

    /**
     * Give the Upload Thread time to gracefully shut down. If the upload lock is stuck for whatever
     * reason we could not poke that thread.
     */
    private void shutdownUploadThread() {
        String logPrefix = "Shutdown Upload Thread: ";
        aLogger.debug(logPrefix + "Trying to give upload thread time to shutdown gracefully");
        // This lock is never released, so calls to sendTrackingData after stop block for good.
        aAddToQueueLock.lock();
        aLogger.debug(logPrefix + "locked add to queue lock");

        try {
            // Holding the take lock means no new pass can start; if it times out, a waiting thread
            // is later interrupted.
            if (!aTakeLock.tryLock(SHUTDOWN_TAKE_LOCK_TIMEOUT, TimeUnit.SECONDS)) {
                aLogger.debug(logPrefix
                        + "Couldn't lock take lock before timeout. Some tracking files may not have been uploaded.");
            } else {
                aLogger.debug(logPrefix + "Acquired take lock");
            }

            // This waits up to 5 seconds for an upload in progress to finish before the thread is
            // interrupted.
            if (!aUploadLock.tryLock(SHUTDOWN_UPLOAD_LOCK_TIMEOUT, TimeUnit.SECONDS)) {
                aLogger.debug(logPrefix
                        + "Couldn't lock upload lock before timeout. Some tracking files may not have been uploaded.");
            } else {
                aLogger.debug(logPrefix + "Acquired upload lock");
            }
        } catch (InterruptedException e) {
            aLogger.warn("Waiting for locks for shutting down TrackingService was interrupted. "
                    + "Some tracking files may not have been uploaded.", e);
            Thread.currentThread().interrupt();
        }
    }
}
