package com.velnenor.cs.ma.fc.core.adapter.clientevent.collect;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.ClientEvent;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.NGPreferences;
import com.velnenor.cs.network.server.ServerConnectionManager;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.List;

/**
 * Base class of uploaders of collected events.
 */
public abstract class ClientEventUploader {
    protected static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final ClientEventCollector aCollector;

    private PreferenceStorage aPreferenceStore;

    /**
     * Setup uploader to get previously collected events from collector.
     *
     * @param collector
     *            The event collector associated with the uploader.
     */
    ClientEventUploader(final ClientEventCollector collector) {
        aCollector = collector;
        aPreferenceStore = PreferenceStorageProvider.getStorageService();
    }

    /**
     * Uploads the collected events and removes them if successful.
     *
     * @return true if no events are to be uploaded or the upload was successful, false otherwise
     *         (e.g. network error)
     */
    public boolean uploadEvents() {
        ServerConnectionManager sCM =
                ServerConnectionManagerFactory.getInstance().getServerConnectionManager();
        // The checks run in order: an empty queue counts as success even when uploading is
        // disabled or the server cannot be reached.
        if (aCollector.isEmpty()) {
            aLogger.debug("No client events to upload.");
            return true;
        } else if (!isEnabled()) {
            aLogger.debug("Skipping upload of client events since it has been disabled.");
            return false;
        } else if (!sCM.serverAvailable()) {
            aLogger.debug("No connection with the network, skipping upload of client events.");
            return false;
        } else {
            // No resume of partially send events should be used, clear and start fresh when
            // retrying at next opportunity.
            List<ClientEvent> events = aCollector.getAll();
            try {
                // Events are removed only after uploadEventsImpl returns normally. On an exception
                // they all stay queued and the whole batch is sent again next time.
                uploadEventsImpl(events);
                aCollector.removeAll(events);
                aLogger.debug("Uploaded " + events.size() + " client events.");
                return true;
            } catch (Ma3ServerException e) {
                aLogger.error(CoreAdapterErrorCodes.EC_B5_058,
                        "Failed to send client events: " + e.getMessage(), e);
                return false;
            }
        }
    }

    /**
     * Implemented in sub classes for actual upload logic.
     *
     * @param events
     *            The collected events.
     * @throws Ma3ServerException
     *             if upload fails.
     */
    abstract void uploadEventsImpl(List<ClientEvent> events) throws Ma3ServerException;

    /**
     * @return whether sending of client events is enabled in preferences.
     */
    boolean isEnabled() {
        // The preference stores the disabled state, so its negation is returned.
        return !aPreferenceStore
                .getBooleanValue(NGPreferences.CLIENT_EVENT_UPLOAD_DISABLED);
    }
}
