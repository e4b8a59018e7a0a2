/*
 * Tracks the status of two servers and tells listeners when it is re-checked. The Emma status
 * comes from pinging through ServerPing, and the ESS status comes from connection events on the
 * OSGi EventService. The constructor checks its arguments, sets the shared connection queue's
 * limit from preferences and registers the event listener. testConnect sets Emma to Pending during
 * the ping, then settles it to Online or Offline, starts a background lookup of the ESS
 * environment name and notifies listeners with both statuses. serverAvailable and heartbeat decide
 * when a test runs, using aOngoingTest and the Pending state so that one test does not start on
 * top of another.
 */
package com.velnenor.cs.network.server;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.EssOfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.EssOnlineEvent;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ess.communication.CommunicationManager;

import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Server connection manager. Listen to server connections and provide knowledge of the current status.
 * 
 */
public class MAServerManager implements ServerConnectionManager {
    
    /**
     * Scope path for the service preferences
     */
    private static final String PREF_SCOPE_PATH = "network.server"; //$NON-NLS-1$
    
    /*
     * Preference key for max number of allowed connections to the host.
     */
    public static final PreferenceKey<Integer> MAX_NBR_SERVER_CONNECTIONS = new PreferenceKey<Integer>(
        PREF_SCOPE_PATH, "max.nbr.connections", 10, PreferenceKey.ScopeType.DEFAULT); //$NON-NLS-1$
    /*
     * Preference key for the used server URL
     */
    public static final PreferenceKey<String> SERVER_URL = new PreferenceKey<String>(PREF_SCOPE_PATH,
        "url", "http://software.example", PreferenceKey.ScopeType.DEFAULT); //$NON-NLS-1$
    
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * ESS status, written only by the event listener; it stays Undefined until the first
     * connection event arrives.
     */
    private ConnectionStatus aEssServerConnection = ConnectionStatus.Undefined;
    private ConnectionStatus aEmmaServerConnection = ConnectionStatus.Undefined;
    /**
     * Last settled Emma status: the answer while a test is Pending, and the value restored when a
     * test ends while still Pending.
     */
    private ConnectionStatus aEmmaLastServerConnection = ConnectionStatus.Undefined;
    /**
     * Stays Undefined until the first ESS event, so the first EssOnlineEvent is what triggers the
     * environment name lookup.
     */
    private ConnectionStatus aEssLastServerConnection = ConnectionStatus.Undefined;
    /**
     * True while testConnect runs; serverAvailable and heartbeat check it before starting a test.
     */
    private boolean aOngoingTest = false;
    private ServerPing aPinger = null;
    private String aESSName;
    /**
     * Set and cleared inside the lookup thread that retrieveESSName starts.
     */
    private boolean aIsReteivingEssName;
    
    private IPreferencesService aPreferencesService;
    
    /**
     * Guarded by its own monitor for add, remove and the copy taken before notifying.
     */
    private final List<ServerConnectionStatusListener> aOnlineStatusListeners;


    
    /**
     * Package-private; throws IllegalArgumentException when pinger or preferenceService is null.
     */
    MAServerManager(ServerPing pinger, IPreferencesService preferenceService,
        ServerConnectionQue connectionQue) {
        if (pinger == null) {
            throw new IllegalArgumentException("pinger cannot be null"); //$NON-NLS-1$
        }
        if (preferenceService == null) {
            throw new IllegalArgumentException("preference service cannot be null"); //$NON-NLS-1$
        }
        aPinger = pinger;
        aPreferencesService = preferenceService;
        aOnlineStatusListeners = new LinkedList<ServerConnectionStatusListener>();
        // Must come after aPreferencesService is assigned, because getMaxNbrOfConnections reads
        // through it.
        connectionQue.setMaxNbrConnections(getMaxNbrOfConnections());
        // Does nothing when the class is not loaded from an OSGi bundle, so ESS status then stays
        // Undefined.
        registerEventHandler();
    }
    
    @Override
    public ConnectionStatus getCurrentStatus() {
        // Pending wins, for example Emma Online with ESS Pending gives Pending. Emma Online with
        // ESS Offline gives Unstable, and Emma Online with ESS Undefined gives Online.
        return ConnectionStatus.getConnectionStatus(aEmmaServerConnection, aEssServerConnection);
    }

    @Override
    public ConnectionStatus getCurrentEmmaStatus() {
        return aEmmaServerConnection;
    }

    @Override
    public ConnectionStatus getCurrentEssStatus() {
        return aEssServerConnection;
    }
    
    @Override
    public boolean serverAvailable() {
        return serverAvailable(false);
    }
    
    /**
     * Runs the ping on the caller's thread unless the cached Emma status may be used and is
     * defined. While a test is in progress it answers from the last settled status.
     */
    @Override
    public boolean serverAvailable(boolean useCachedStatus) {
        if (getCurrentEmmaStatus().equals(ConnectionStatus.Pending)) {
            return aEmmaLastServerConnection.isOnline(false);
        }
        // Example: with useCachedStatus true and Emma Offline, no test runs and the result is
        // false. With useCachedStatus false, every call tests again.
        if (aEmmaServerConnection.equals(ConnectionStatus.Undefined) || !useCachedStatus) {
            if (aOngoingTest) {
                return aEmmaLastServerConnection.isOnline(false);
            }
            testConnect();
        }
        return aEmmaServerConnection.isOnline(false);
    }
    

    @Override
    public void heartbeat() {
        // Checks the combined status, so a Pending ESS status also suppresses the check.
        if (getCurrentStatus().equals(ConnectionStatus.Pending)) {
            // A check is already in progress
            return;
        }
        // Tests when no network interface is up or Emma is Undefined, for example after
        // setUndefined. A known Offline status with a working network is not re-tested here.
        if (!isConnected() || aEmmaServerConnection.equals(ConnectionStatus.Undefined)) {
            aLogger.debug("No connection when checking heartbeat. Trying to connect to server"); //$NON-NLS-1$
            if (!aOngoingTest) {
                testConnect();
            }
        }
    }
    
    @Override
    public boolean isConnected() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // Any interface that is up and not loopback counts; this says nothing about
                // whether a server is reachable.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            aLogger.info(String.format(
                "Error when checking network interfaces. Error message=%s",
                e.getMessage())); //$NON-NLS-1$
        }
        return false;
    }

    /**
     * Returns the resulting Emma status. The finally block clears aOngoingTest even if pingServer
     * throws.
     */
    private ConnectionStatus testConnect() {
        boolean wasSuccess = false;
        aOngoingTest = true;
        try {
            if (!isConnected()) {
                // With no network the ping is skipped and Emma becomes Offline.
                wasSuccess = false;
            } else {
                // Publishing Pending before the ping makes concurrent serverAvailable calls answer
                // from the last settled status.
                aEmmaServerConnection = ConnectionStatus.Pending;                
                wasSuccess = aPinger.pingServer();
                // If another thread changed the status during the ping (for example setUndefined),
                // that value is kept and returned without firing an event.
                if (!aEmmaServerConnection.equals(ConnectionStatus.Pending)) {
                    return aEmmaServerConnection;
                }
            }
            aEmmaServerConnection = (wasSuccess) ? ConnectionStatus.Online : ConnectionStatus.Offline;

            retrieveESSName();

            // Logs only on change, but the event below fires after every completed test.
            if (!aEmmaServerConnection.equals(aEmmaLastServerConnection)) {
                aEmmaLastServerConnection = aEmmaServerConnection;
                aLogger.debug("ServerConnectionManager new status:" //$NON-NLS-1$
                    + getCurrentStatus().name());
            }
            fireStatusEvent(new ServerConnectionStatusEvent(aEmmaServerConnection,
                aEssServerConnection));
        } finally {
            // Reached when pingServer throws; the status reverts to the last settled value instead
            // of staying Pending.
            if (aEmmaServerConnection.equals(ConnectionStatus.Pending)) {
                aEmmaServerConnection = aEmmaLastServerConnection;
            }
            aOngoingTest = false;
        }
        return aEmmaServerConnection;
    }    
    
    private void fireStatusEvent(ServerConnectionStatusEvent event) {
        // The listeners are copied under the lock and notified outside it, so a callback can add
        // or remove listeners without blocking or disturbing the loop.
        List<ServerConnectionStatusListener> copy = new LinkedList<ServerConnectionStatusListener>();
        synchronized (aOnlineStatusListeners) {
            copy.addAll(aOnlineStatusListeners);
        }
        for (ServerConnectionStatusListener listener : copy) {
            listener.onlineStatusChanged(event);
        }
    }
    
    
    @Override
    public void addStatusListener(ServerConnectionStatusListener handler) {
        // Null handlers and handlers already registered are ignored.
        if (handler != null && !aOnlineStatusListeners.contains(handler)) {
            synchronized (aOnlineStatusListeners) {
                aOnlineStatusListeners.add(handler);
            }
        }
    }
    
    @Override
    public void removeStatusListener(ServerConnectionStatusListener handler) {
        synchronized (aOnlineStatusListeners) {
            aOnlineStatusListeners.remove(handler);
        }
    }
    
    @Override
    public URL getServerURL() {
        // Falls back to the key's default URL when no preference is set; returns null if the
        // configured string is not a valid URL.
        String url = getAsString(SERVER_URL);
        URL res = null;
        try {
            res = new URL(url);
        } catch (MalformedURLException e) {
            aLogger.info("Failed to read SERVER_URL configuration! " + e.getMessage()); //$NON-NLS-1$
        }
        return res;
    }
    
    @Override
    public int getMaxNbrOfConnections() {
        return getAsInt(MAX_NBR_SERVER_CONNECTIONS);
    }

    /**
     * Passing null contexts makes the preferences service use its default lookup order.
     */
    private int getAsInt(PreferenceKey<Integer> key) {
        return aPreferencesService.getInt(key.getQualifier(), key.getKey(),
            key.getDefault(),
            null);
    }

    private String getAsString(PreferenceKey<String> key) {
        return aPreferencesService.getString(key.getQualifier(), key.getKey(), key.getDefault(), null);
    }
    
    @Override
    public void setUndefined() {
        // Posts CheckServerConnectionEvent when an event service is available. The Undefined
        // status makes the next heartbeat or cached serverAvailable call test again.
        aEmmaServerConnection = ConnectionStatus.Undefined;
        if (getEventService() != null) {
            getEventService().postEvent(new CheckServerConnectionEvent());
        }
    }

    private void registerEventHandler() {
        if (getEventService() == null) {
            return;
        }
        // Registered for AbstractConnectionEvents, so subtypes other than the two handled ones
        // leave the ESS status unchanged but still fire a status event.
        getEventService().addEventListener(new EventListener() {
            @Override
            public void handleEvent(Event event) {
                if (event instanceof EssOfflineEvent) {
                    aEssServerConnection = ConnectionStatus.Offline;
                }
                if (event instanceof EssOnlineEvent) {
                    aEssServerConnection = ConnectionStatus.Online;
                    // Only the first online event starts the name lookup; later Offline/Online
                    // flips just update the status.
                    if (aEssLastServerConnection.equals(ConnectionStatus.Undefined)) {
                        aEssLastServerConnection = aEssServerConnection;
                        retrieveESSName();
                    }
                }

                if (!aEssLastServerConnection.equals(aEssServerConnection)) {
                    aEssLastServerConnection = aEssServerConnection;
                    aLogger.debug("ServerConnectionManager new status:" //$NON-NLS-1$
                        + getCurrentStatus().name());
                }
                fireStatusEvent(new ServerConnectionStatusEvent(aEmmaServerConnection,
                    aEssServerConnection));
            }
        }, AbstractConnectionEvents.class);
    }
    
    /**
     * Looks the service up on every call; returns null outside an OSGi framework.
     */
    private EventService getEventService() {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        if (bundle == null) {
            return null;
        }
        BundleContext ctx = bundle.getBundleContext();
        return new OSGiServiceLookUpUtil(ctx).getService(EventService.class);
    }

    private CommunicationManager getEssService() {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        if (bundle == null) {
            return null;
        }
        BundleContext ctx = bundle.getBundleContext();
        OSGiServiceLookUp utill = new OSGiServiceLookUpUtil(ctx);
        return utill.getService(CommunicationManager.class);
    }

    private void retrieveESSName() {
        if (aIsReteivingEssName) {
            return;
        }

        // Each call starts a new thread. A failed lookup leaves the previous name in place, while
        // a missing CommunicationManager sets it to null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                aIsReteivingEssName = true;
                try {
                    if (getEssService() == null) {
                        aESSName = null;
                    } else {
                        try {
                            aESSName = getEssService().getEnvironmentInfo().getEnvironmentName();
                        } catch (Exception e) {
                            aLogger.debug("Failed to get ESS environmant name. " + e.getMessage()); //$NON-NLS-1$
                        }
                    }
                } finally {
                    aIsReteivingEssName = false;
                }
            }
        }).start();

    }
    
    @Override
    public String getEssEnvironmentName() {
        return aESSName;
    }


    @Override
    public boolean isESSActive() {
        // ESS counts as active whenever a CommunicationManager service is registered, whatever its
        // connection status.
        if (getEssService() != null) {
            return true;
        }
        return false;
    }
    
}
