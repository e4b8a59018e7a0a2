package com.velnenor.swup.ub.impl.handlers.googleanalytics;

import com.google.common.collect.Lists;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.ga.api.GAService;
import com.velnenor.swup.ub.ga.api.exceptions.GAException;
import com.velnenor.swup.ub.impl.handlers.UserBehaviorHandler;
import com.velnenor.swup.ub.impl.storage.UBStorage;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * EventHandler taking care of sending User Behaviour information to Google Analytics.
 */
public class GAHandler implements UserBehaviorHandler {
    /**
     * Forwards UB events to Google Analytics through disk storage, so events survive failed sends
     * and restarts.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Catalog name used for storing items to be sent to Google Analytics. */
    private static final String EVENTS_CATALOG = "GoogleAnalytics";

    /** Maximum number of events sent to Google Analytics in one bulk. */
    private static final int BULK_SEND_MAX = 20;

    private final EventService aEventService;

    private EventListener aEventListener;

    private final UBStorage aStorageHandler;

    private final GAService aGAService;

    /**
     * Constructs an GAHandler for sending User Behaviour data to Google Analytics.
     * @param eventService EventService
     * @param storageHandler UBStorage used to store items until they are sent to Google Analytics
     * @param gaService GAService
     */
    public GAHandler(EventService eventService, UBStorage storageHandler, GAService gaService) {
        aEventService = eventService;
        aStorageHandler = storageHandler;
        aGAService = gaService;
    }

    @Override
    public void start() {
        // Stored events are flushed before listening so older events go out ahead of new ones.
        loadAndSendUBInfo();

        aEventListener = new GAEventListener();
        aEventService.addEventListener(aEventListener, Event.class);
    }

    @Override
    public void stop() {
        aLogger.debug("Shutting down GAHandler");
        // Must follow start; before it the listener field is still null.
        aEventService.removeEventListener(aEventListener);
    }

    private void loadAndSendUBInfo() {
        // Called on start and after every stored event, each call retrying all files still on
        // disk.
        List<File> unsentFiles = aStorageHandler.loadUnsentUBFiles(EVENTS_CATALOG);

        final List<List<File>> bulkSend = Lists.partition(unsentFiles, BULK_SEND_MAX);

        try {
            for (List<File> files : bulkSend) {
                //Read files from the current 'bulksend' files list into memory
                List<UserBehaviorInfo> userBehaviorInfo = aStorageHandler.read(files);

                //Try to send to Google Analytics
                if (aGAService.sendAnalytics(userBehaviorInfo)) {
                    /* Remove the "successfully" sent UB files and continue iteration using next 'bulksend' files */
                    aStorageHandler.deleteUBFile(files.toArray(new File[files.size()]));
                } else {
                    aLogger.error(
                        "Failed to send Google Analytics data, keeping the unsent data stored to disk");
                }
            }
        } catch (GAException e) {
            // An exception aborts the remaining batches; their files stay on disk until the next
            // call.
            aLogger.error("Failed to send Google Analytics data", e);
        }

    }

    private class GAEventListener extends EventListener {

        /**
         * Starts false, so an initial OFFLINE event is dropped and the first ONLINE event is
         * stored.
         */
        private boolean aOnline;

        @Override
        public void handleEvent(Event event) {
            event.getUserBehaviorInfo().ifPresent(ubInfo -> {
                if (shouldHandle(ubInfo.getType())) {
                    storeInfo(ubInfo);
                    // Each stored event triggers a send of everything pending, not just this
                    // event.
                    loadAndSendUBInfo();
                }
            });
        }

        //Do not save the user behaviour event if it is ONLINE/OFFLINE and the previous event was of the same type
        private boolean shouldHandle(UBType ubType) {
            switch (ubType) {
                case OFFLINE:
                    if (aOnline) {//Last event was Online, so save and update local state
                        aOnline = false;
                        return true;
                    }
                    return false;
                case ONLINE:
                    if (!aOnline) {//Last event was Offline, so save and update local state
                        aOnline = true;
                        return true;
                    }
                    return false;
                default:
                    // All other event types are stored without deduplication.
                    return true;
            }

        }

        private void storeInfo(UserBehaviorInfo ubInfo) {
            try {
                aStorageHandler.store(EVENTS_CATALOG, ubInfo);
            } catch (IOException e) {
                aLogger.error("Failed to store User Behavior Event", e);
            }
        }
    }

}
