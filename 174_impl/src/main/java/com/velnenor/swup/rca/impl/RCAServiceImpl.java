/*
 * Collects RCA data, writes it to local storage and posts each stored file to the RCA server as
 * application/zip over Apache HttpClient. Nothing runs until a UserLoggedInEvent arrives for a
 * client that supports diagnostics collection; then preferences are read into an RCAConfiguration
 * and setConfig starts a storage thread and, if upload is enabled, an upload thread. The threads
 * form a pipeline over two blocking queues: sendRCAData feeds aDataToStore, the storage thread
 * turns each item into a file for aFilesToUpload, and the upload thread posts files and deletes
 * them on a 2xx reply. A 5xx reply pauses uploads for the configured wait time, and stop clears
 * the run flag, interrupts both threads and removes the event listener.
 */
package com.velnenor.swup.rca.impl;

import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_000;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_001;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_002;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_006;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_010;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_012;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_013;

import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.client.OptionalFunction;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.cs.uac.UACHelper;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.rca.api.RCAConfiguration;
import com.velnenor.swup.rca.api.RCAPreferences;
import com.velnenor.swup.rca.api.RCARepresentation;
import com.velnenor.swup.rca.api.RCAService;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * RCA service implementation
 */
public class RCAServiceImpl implements RCAService {

    /**
     * Joined with a colon to the password and Base64-encoded into the Basic Authorization header
     * by setBasicAuthHeader.
     */
    private static final String RCA_AUTH_USER = "RCA_USER_PLACEHOLDER";
    private static final String RCA_AUTH_PASS = "RCA_PASSWORD_PLACEHOLDER";
    private static final String HTTP_HEADER_BASIC_AUTH = "Authorization";
    private static final String HTTP_HEADER_CONTENT_MD5 = "Content-MD5";
    private static final String HTTP_HEADER_CLIENT_NAME = "X-Client-Name";
    private static final String HTTP_HEADER_CLIENT_VERSION = "X-Client-Version";
    private static final String HTTP_HEADER_CLIENT_USER = "X-Client-User";
    private static final String HTTP_HEADER_CLIENT_IP = "X-Client-Internal-IP-Address";
    private static final String HTTP_HEADER_MIME_TYPE_ZIP = "application/zip";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    // Set by listening to UserLoggedInEvent
    private RCAConfiguration aConfig;
    /**
     * Set true at the end of setConfig even when building the storage or starting the threads
     * threw; checkConfig returns it.
     */
    private boolean aConfigOk;

    /**
     * Filled by sendRCAData and drained by the storage thread; created without a capacity, so add
     * does not block.
     */
    private BlockingQueue<RCARepresentation> aDataToStore = new LinkedBlockingDeque<RCARepresentation>();
    private RCAStorage aStorage;
    private Thread aStorageThread;

    /**
     * Filled by the storage thread and by loadUnsentRCAData, drained only by the upload thread.
     */
    private BlockingQueue<File> aFilesToUpload = new LinkedBlockingDeque<File>();
    private Thread aUploadThread;
    /**
     * Zero until the first 5xx reply, which lets the first backoff check in the upload loop pass
     * without sleeping.
     */
    private long aLatestServerErrorTimeMillis;
    /**
     * Created on the upload thread and shut down there when that thread is interrupted.
     */
    private CommunicationClient aCommunicationClient;

    private EventListener aEventListener;
    /**
     * Loop flag for both worker threads: set true in setConfig and false in stop.
     */
    private boolean aRun;

    /**
     * Only subscribes to login events; configuration and worker threads start later, from the
     * event handler.
     */
    public RCAServiceImpl() {
        getEventService().addEventListener(getEventListener(), UserLoggedInEvent.class);
    }

    /**
     * Reads the RCA preferences and sets the config if the client supports diagnostics collection.
     */
    private void initializeConfig(UserLoggedInEvent aEvent) {

        // A client without diagnostics collection leaves the service unconfigured: no config, no
        // threads, and checkConfig stays false.
        if (aEvent.getClientInfo().isSupported(OptionalFunction.DIAGNOSTICS_COLLECTION)) {
            String rcaHost = PreferenceStorageProvider.getStorageService().getStringValue(RCAPreferences.RCA_HOST);
            String rcaPath = PreferenceStorageProvider.getStorageService().getStringValue(RCAPreferences.RCA_PATH);
            int rcaPort = PreferenceStorageProvider.getStorageService().getIntegerValue(RCAPreferences.RCA_PORT);
            String rcaScheme = PreferenceStorageProvider.getStorageService().getStringValue(RCAPreferences.RCA_SCHEME);
            int rcaConnectionTimeout =
                    PreferenceStorageProvider.getStorageService().getIntegerValue(RCAPreferences.RCA_CONNECTION_TIMEOUT);
            int rcaMaxNumberOfConnections = PreferenceStorageProvider.getStorageService().getIntegerValue(
                    RCAPreferences.RCA_MAX_NBR_CONNECTIONS);
            int rcaServerErrorWaitTimeMinutes =
                    PreferenceStorageProvider.getStorageService()
                    .getIntegerValue(RCAPreferences.RCA_SERVER_ERROR_WAIT_TIME_MINUTES);

            boolean rcaUploadEnabled =
                    PreferenceStorageProvider.getStorageService().getBooleanValue(RCAPreferences.RCA_UPLOAD_ENABLED);
            // The storage directory is the preference value resolved under the app data path, so a
            // value of rca under data path D becomes the absolute path D, separator, rca.
            File rcaStorageLocation =
                    new File(UACHelper.getInstance().getAppDataPath() + File.separator
                            + PreferenceStorageProvider.getStorageService().getStringValue(
                                    RCAPreferences.RCA_STORAGE_LOCATION)).getAbsoluteFile();
            int rcaStorageDays =
                    PreferenceStorageProvider.getStorageService().getIntegerValue(RCAPreferences.RCA_STORAGE_DAYS);

            int rcaStorageMaxSizeMb =
                    PreferenceStorageProvider.getStorageService().getIntegerValue(
                            RCAPreferences.RCA_STORAGE_MAX_SIZE_MB);
            boolean rcaEncryptionEnabled =
                    PreferenceStorageProvider.getStorageService()
                            .getBooleanValue(RCAPreferences.RCA_ENCRYPTION_ENABLED);
            boolean rcaDecryptionEnabled =
                    PreferenceStorageProvider.getStorageService()
                            .getBooleanValue(RCAPreferences.RCA_DECRYPTION_ENABLED);

            // Server, storage and encryption settings come from preferences, while application id,
            // name, version and user come from the login event.
            RCAConfiguration config =
                    new RCAConfiguration(rcaHost, rcaPath, rcaPort, rcaScheme, rcaConnectionTimeout,
                            rcaMaxNumberOfConnections, rcaServerErrorWaitTimeMinutes, rcaUploadEnabled,
                            rcaStorageLocation, rcaStorageDays, rcaStorageMaxSizeMb, rcaEncryptionEnabled,
                            rcaDecryptionEnabled, aEvent.getClientInfo().getApplicationId(), aEvent
                            .getClientInfo().getFriendlyName(),
                            aEvent.getClientInfo().getVersion().getVersion(), aEvent.getUserName());

            // Runs on the thread the event listener started; a later login reaches setConfig and
            // returns early.
            setConfig(config);
        }
    }

    /**
     * Set the configuration for RCA data collection and start the storage and upload threads
     */
    public void setConfig(RCAConfiguration aConfig) {
        // Config can be set only once.
        if (this.aConfig != null) {
            aLogger.debug("Config already set");
            return;
        }

        // The config is kept before the storage is built, so even if construction below fails,
        // every later setConfig call returns early.
        this.aConfig = aConfig;

        try {
            // The storage is created before aRun is set and the threads start, so a constructor
            // failure leaves no thread running.
            aStorage = new RCAStorageImpl(aConfig);
            aRun = true;
            startStorageThread();
            startUploadThread();
        } catch (Exception exception) {
            aLogger.warn(EC_BD_000, "Failed to configure RCA data collection", exception);
        }
        aConfigOk = true;
    }

    /**
     * Checks if config is set or returns false.
     */
    public boolean checkConfig() {
        return aConfigOk;
    }

    /**
     * Returns true if current storage size is larger than max storage size.
     */
    public boolean isStorageMaxSize() {
        // Delegates to the storage, which is null until setConfig has created it.
        return aStorage.isMaxSize();
    }

    /**
     * Add RCA data to queue and return immediately. RCA storage thread will handle storing it.
     */
    public void sendRCAData(RCARepresentation aRepresentation) {
        // Items queued before setConfig runs wait here until the storage thread starts taking
        // them.
        aDataToStore.add(aRepresentation);
    }

    /**
     * Store RCA data and send the stored file to the RCA server on the caller's thread. The file
     * is deleted after a successful post; otherwise it stays in storage for the upload thread.
     */
    public void sendRCADataSynchronous(RCARepresentation aRepresentation)
            throws IOException, RCAHttpRequestException {
        // Stores on the caller's thread, bypassing the storage queue; a null file means the store
        // failed.
        File rcaFile = aStorage.storeRCAData(aRepresentation);
        if (rcaFile == null) {
            throw new IOException("Failed to store RCA data in " + aConfig.getStorageLocation());
        }
        // A client of its own, created like the upload thread's, is shut down after this post.
        CommunicationClient client = CommunicationClientFactory.getInstance().createCommunicationClient(aConfig);
        HttpPost post = new HttpPost(aConfig.getPath());
        HttpResponse response = null;
        try {
            response = postRCAFile(client, post, rcaFile);

            int responseCode = response.getStatusLine().getStatusCode();
            // A status outside 200 to 299, for example 404, becomes an RCAHttpRequestException
            // holding the status line and response body.
            if (responseCode < 200 || responseCode >= 300) {
                throw new RCAHttpRequestException("Failed to send RCA data: " + rcaFile.getName() + " ("
                        + response.getStatusLine() + ")\n" + EntityUtils.toString(response.getEntity()));
            }
            aLogger.debug("RCA data successfully sent: " + rcaFile.getName());
            aStorage.deleteRCAFile(rcaFile);
        } finally {
            // Runs after success, an error status or an exception from execute; response is still
            // null in the last case, which releaseConnection allows.
            releaseConnection(post, response);
            client.shutdown();
        }
    }

    /**
     * Stops the storage and upload threads and removes the event listener.
     */
    public void stop() {
        // Cleared before the interrupts so a worker that is not blocked in take or sleep leaves
        // its loop at the next check.
        aRun = false;
        if (aStorageThread != null) {
            // A thread field is null when setConfig never started it, as when the storage
            // constructor threw or, for the upload thread, when upload is disabled.
            aStorageThread.interrupt();
        }
        if (aUploadThread != null) {
            aUploadThread.interrupt();
        }
        // getEventService returns null when no event service is registered; removal uses the
        // cached listener, the same instance the constructor added.
        if (getEventService() != null) {
            getEventService().removeEventListener(getEventListener());
        }
    }

    /*
     * Start thread for storing RCA data
     */
    private void startStorageThread() {
        aLogger.debug("Starting RCA storage thread");
        // Takes one representation per pass; an interrupt while blocked in take ends the thread
        // through the empty catch.
        aStorageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (aRun) {
                        storeRCAData();
                    }
                } catch (InterruptedException exception) {
                    // Not converted to ErrorCode since this exception is only for 'normal' closedown
                }
            }
        }, "RCAStorageThread");
        aStorageThread.start();
    }

    /*
     * Start thread for sending RCA data to the RCA server
     */
    private void startUploadThread() {
        // With upload disabled, files are still stored and queued, but no thread ever takes them
        // from aFilesToUpload.
        if (aConfig.isUploadEnabled()) {
            aLogger.debug("Starting RCA upload thread");
            aUploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Minutes to milliseconds, for example a 5-minute wait gives 300000 ms.
                    final long waitMillis = aConfig.getServerErrorWaitTimeMinutes() * 60 * 1000;
                    // Created on this thread rather than in setConfig and reused for every upload
                    // in the loop.
                    aCommunicationClient = CommunicationClientFactory.getInstance().createCommunicationClient(aConfig);
                    // Files left in storage are queued once at start-up, possibly after files the
                    // storage thread has already added.
                    loadUnsentRCAData();
                    try {
                        while (aRun) {
                            // With no 5xx yet the difference is the current epoch time, far above
                            // waitMillis, so there is no sleep; after a 5xx 100000 ms ago with a
                            // 300000 ms wait, the thread sleeps the remaining 200000 ms.
                            long diffMillis = System.currentTimeMillis() - aLatestServerErrorTimeMillis;
                            if (diffMillis <= waitMillis) {
                                Thread.sleep(waitMillis - diffMillis);
                                aLogger.debug("Resuming RCA data upload after server error");
                            }
                            // Blocks in take until a file is queued; an interrupt from stop ends
                            // this wait or the sleep and lands in the catch.
                            uploadRCAData(aCommunicationClient);
                        }
                    } catch (InterruptedException exception) {
                        // Not converted to ErrorCode since this exception is only for 'normal' closedown
                        aCommunicationClient.shutdown();
                    }
                }
            }, "RCAUploadThread");
            aUploadThread.start();
        } else {
            aLogger.warn(EC_BD_010, "RCA upload thread not started");
        }
    }

    /**
     * Returns the result of addAll, so true only when storage returned at least one file.
     */
    private boolean loadUnsentRCAData() {
        boolean unsentDataFound = aFilesToUpload.addAll(aStorage.loadUnsentRCAFiles());
        if (unsentDataFound) {
            aLogger.debug("Added unsent RCA files in storage to send queue");
        }
        return unsentDataFound;
    }

    /*
     * Store RCA data in client storage and queue the stored file for upload.
     */
    private void storeRCAData() throws InterruptedException {
        // Blocks until a representation arrives; a null file from storeRCAData is dropped without
        // being queued or logged here.
        RCARepresentation representation = aDataToStore.take();
        File rcaFile = aStorage.storeRCAData(representation);
        if (rcaFile != null) {
            aLogger.debug("Done storing RCA data, adding to upload queue");
            aFilesToUpload.add(rcaFile);
        }
    }

    /*
     * Upload/send RCA data file to RCA server.
     */
    private void uploadRCAData(CommunicationClient aClient) throws InterruptedException {
        // Takes one file per call; the reply decides whether the file is deleted, left in storage
        // or followed by a backoff.
        File rcaFile = aFilesToUpload.take();
        HttpPost post = new HttpPost(aConfig.getPath());
        HttpResponse response = null;
        try {
            response = postRCAFile(aClient, post, rcaFile);

            int responseCode = response.getStatusLine().getStatusCode();
            // Statuses 200 to 299, for example 201, delete the file; 400 deletes it only when
            // empty; 500 to 599 start the backoff; any other, such as 404, is only logged.
            if (responseCode >= 200 && responseCode < 300) {
                aLogger.debug("RCA data successfully sent: " + rcaFile.getName());
                aStorage.deleteRCAFile(rcaFile);
                // Once the queue is empty, storage is scanned again so files left after earlier
                // failures get another attempt.
                if (aFilesToUpload.isEmpty()) {
                    loadUnsentRCAData();
                }
            } else if (responseCode == 400) {
                // A 400 for a non-empty file neither deletes nor re-queues it, so the file stays
                // in storage.
                if (rcaFile.length() == 0) {
                    aLogger.warn(EC_BD_006, "Failed to send RCA data (file is empty, will be removed): "
                            + rcaFile.getName() + "\n" + EntityUtils.toString(response.getEntity()));
                    aStorage.deleteRCAFile(rcaFile);
                }
            } else if ((responseCode >= 500) && (responseCode < 600)) {
                // The file is not re-queued and stays in storage; the timestamp makes the upload
                // loop sleep before its next take.
                aLatestServerErrorTimeMillis = System.currentTimeMillis();
                aLogger.warn(EC_BD_013, "Failed to send RCA data (server error), will try again after "
                        + aConfig.getServerErrorWaitTimeMinutes() + " minutes: " + rcaFile.getName() + "\n"
                        + EntityUtils.toString(response.getEntity()));
            } else {
                aLogger.warn(EC_BD_001,
                        "Failed to send RCA data: " + rcaFile.getName() + "\n"
                                + EntityUtils.toString(response.getEntity()));
            }
        } catch (IOException exception) {
            // I/O failures from execute leave the file in storage and do not set the backoff time.
            aLogger.warn(EC_BD_002, "Failed to send RCA data: " + rcaFile.getName(), exception);
        } finally {
            // Releases on every path so the shared client can reuse the connection for the next
            // file.
            releaseConnection(post, response);
        }
    }

    /*
     * Post the RCA data file with the authorization, file and client headers and return the
     * response; the caller releases the connection.
     */
    private HttpResponse postRCAFile(CommunicationClient aClient, HttpPost aRequest, File aFile)
            throws IOException {
        // Sets, in order, the Basic auth header, the file entity with its MD5 and the client
        // metadata headers on the caller's request.
        setBasicAuthHeader(aRequest);
        setFileHeaders(aRequest, aFile);
        setMetaDataHeaders(aRequest);
        aLogger.debug("Executing: " + aClient.getHttpHost().toString() + aRequest.getURI().toString());
        HttpResponse response = aClient.execute(aRequest);
        aLogger.debug("Response: " + response.getStatusLine());
        return response;
    }

    /**
     * Consuming the entity frees the connection and reset then clears the request; both null
     * checks let this run after execute threw.
     */
    private static void releaseConnection(HttpRequestBase aRequest, HttpResponse aResponse) {
        if (aResponse != null) {
            EntityUtils.consumeQuietly(aResponse.getEntity());
        }
        if (aRequest != null) {
            aRequest.reset();
        }
    }

    private void setBasicAuthHeader(HttpPost aRequest) {
        // The header value is the Base64 form of user, colon, password, built from the
        // default-charset bytes of that string.
        String encoded = BaseEncoding.base64().encode((RCA_AUTH_USER + ":" + RCA_AUTH_PASS).getBytes());
        aRequest.setHeader(HTTP_HEADER_BASIC_AUTH, "Basic " + encoded);
    }

    private static void setFileHeaders(HttpPost aRequest, File aFile) {
        aRequest.setEntity(new FileEntity(aFile, ContentType.create(HTTP_HEADER_MIME_TYPE_ZIP)));
        try {
            // Reads the whole file to hash it; Content-MD5 carries the Base64 of the 16-byte
            // digest, not hex text.
            byte[] hash = Files.hash(aFile, Hashing.md5()).asBytes();
            aRequest.setHeader(HTTP_HEADER_CONTENT_MD5, BaseEncoding.base64().encode(hash));
        } catch (Exception exception) {
            // On failure the request is still sent, only without the Content-MD5 header.
            aLogger.warn(EC_BD_012, "Failed to calculate MD5: " + aFile.getName(), exception);
        }
    }

    /**
     * Name, version and user come from the login event via initializeConfig.
     */
    private void setMetaDataHeaders(HttpPost aRequest) {
        aRequest.setHeader(HTTP_HEADER_CLIENT_NAME, aConfig.getClientName());
        aRequest.setHeader(HTTP_HEADER_CLIENT_VERSION, aConfig.getClientVersion());
        aRequest.setHeader(HTTP_HEADER_CLIENT_USER, aConfig.getClientUser());
        aRequest.setHeader(HTTP_HEADER_CLIENT_IP, aConfig.getClientInternalIPAddress());
    }

    /**
     * Builds a new JAXBContext for the object's runtime class on every call and returns the XML
     * with indented formatting.
     */
    static String marshal(Object aObject) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(aObject.getClass());
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        StringWriter sw = new StringWriter();
        marshaller.marshal(aObject, sw);
        return sw.toString();
    }

    private EventListener getEventListener() {
        // Cached so that stop removes the same listener instance the constructor added.
        if (aEventListener == null) {
            aEventListener = new EventListener() {

                @Override
                public void handleEvent(Event aEvent) {
                    // Each login event gets a new thread, keeping preference reads and storage
                    // setup off the thread that calls handleEvent.
                    if (aEvent instanceof UserLoggedInEvent) {
                        // Initialize the config on a separate thread
                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                RCAServiceImpl.this.initializeConfig((UserLoggedInEvent)aEvent);
                            }
                        };
                        new Thread(runnable).start();
                    }
                }
            };
        }

        return aEventListener;
    }

    /**
     * Returns the event service instance or null if not found
     */
    private EventService getEventService() {
        // Looked up anew on every call through this bundle's context, so the constructor and stop
        // each see the registry as it is then.
        BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        OSGiServiceLookUp lookup = new OSGiServiceLookUpUtil(context);
        return lookup.getService(EventService.class);
    }
}
