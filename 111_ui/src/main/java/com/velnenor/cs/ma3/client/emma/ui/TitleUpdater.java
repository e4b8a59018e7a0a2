/*
 * Keeps the window label in line with the server connection and the client's obsolete flag. Every
 * trigger (the initial status, a change of the obsolete flag, or a connection event) starts a new
 * thread that takes a shared lock and rebuilds the whole title from the client name, the server
 * info and the obsolete text. The aServerOnline field is written by the caller and by event
 * callbacks, and it is the baseline each event is compared against. Until setInitalStatus runs,
 * that baseline is false.
 */
package com.velnenor.cs.ma3.client.emma.ui;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;

/** Updates the title of EMMA */
public class TitleUpdater {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final CommunicationManager aCommunicationManager;
    private boolean aServerOnline;
    /**
     * Each update thread holds this lock for a full rebuild, so two rebuilds never interleave.
     * Fairness hands the lock to the longest-waiting thread.
     */
    private final ReentrantLock aIsUpdatingLock = new ReentrantLock(true);
    private EventService aEventService;
    private boolean aClientObsolete;
    private MWindow aWindow;

    public TitleUpdater(MWindow pWindow) {
        aWindow = pWindow;
        aCommunicationManager = getCommunicationManager();
        registerEventHandler();
        aClientObsolete = false;
    }

    /**
     * Rebuilds with the last recorded online state instead of asking the manager again.
     */
    public void setClientObsolote(boolean pIsClientObsolete) {
        aClientObsolete = pIsClientObsolete;
        getServerNameAndUpdateTitle(aServerOnline);
    }

    /**
     * Runs on a new thread so the environment lookup in getServerInfo does not block the caller.
     * pOnline is captured at call time, so a thread that waits on the lock still uses the state it
     * was started with.
     */
    private void getServerNameAndUpdateTitle(final boolean pOnline) {
        Thread vUpdateTitleThread = new Thread(() -> {
            aIsUpdatingLock.lock();
            try {
                updateTitle(pOnline);
            } finally {
                aIsUpdatingLock.unlock();
            }
        }, "TitleUpdater");
        vUpdateTitleThread.start();
    }

    /**
     * Records the manager's current state as the baseline that later connection events are
     * compared against.
     */
    public void setInitalStatus() {
        aServerOnline = aCommunicationManager.isOnline(true);
        getServerNameAndUpdateTitle(aServerOnline);
    }

    private void updateTitle(boolean pOnline) {
        String vTitle = getTitle(pOnline);
        aWindow.setLabel(vTitle);
    }

    private String getTitle(boolean pOnline) {
        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        // Only the client name varies by client type. The rest of the title comes from the message
        // pattern.
        String vClientName = vClientInfo.isFlashTool() ? "Xperia Flash Tool" : "Emma";
        return MessageFormat.format(EmmaUIMessages.TitleUpdater_Title, vClientName, getServerInfo(pOnline),
                getObsoleteClientText());
    }

    private String getObsoleteClientText() {
        return aClientObsolete ? EmmaUIMessages.TitleUpdater_Obsolete : "";
    }

    /**
     * When online, the environment name is wrapped in angle brackets, for example "Test" becomes
     * "<Test>". A missing or empty name, or a failed lookup, gives "". When offline, the
     * working-offline message is used.
     */
    private String getServerInfo(boolean pOnline) {
        if (pOnline) {
            Optional<String> vName = Optional.empty();
            try {
                vName = aCommunicationManager.getEnvironmentInfo()
                        .getEnvironmentNameToDisplay();
            } catch (EntityNotFoundException | BadRequestException | AuthorizationException
                    | IllegalStateException | DeniedAccessException | IOException pEx) {
                // A failed lookup is logged at debug level only, and the title is then built
                // without a server name.
                aLogger.debug("Failed to get ESS environment name. " + pEx.getMessage(), pEx);
            }
            if (vName.isPresent() && !vName.get().isEmpty()) {
                return "<" + vName.get() + ">";
            } else {
                return "";
            }
        }
        return EmmaUIMessages.TitleUpdater_WorkingOffline;
    }

    private void registerEventHandler() {
        getEventService().addEventListener(new EventListener() {

            @Override
            public void handleEvent(Event pEvent) {
                // The XOR is true only when the stored state differs from what the manager reports
                // now. For example, stored false and reported true gives true, while stored true
                // and reported true gives false, so repeated events do not trigger updates.
                boolean vConnectionChanged = aServerOnline ^ aCommunicationManager.isOnline(true);
                if (pEvent instanceof OfflineEvent && vConnectionChanged) {
                    aServerOnline = false;
                    getServerNameAndUpdateTitle(aServerOnline);
                } else if (pEvent instanceof OnlineEvent && vConnectionChanged
                        && aCommunicationManager.getCurrentConfiguration() != null) {
                    aServerOnline = true;
                    getServerNameAndUpdateTitle(aServerOnline);
                }
            }
        }, AbstractConnectionEvents.class);
    }

    /**
     * Looked up once and then cached for later calls.
     */
    private EventService getEventService() {
        if (aEventService == null) {
            aEventService = LookupServices.getServiceFromBundle(getClass(), EventService.class);
        }
        return aEventService;
    }

    private CommunicationManager getCommunicationManager() {
        return LookupServices.getServiceFromBundle(getClass(),
                CommunicationManager.class);
    }
}
