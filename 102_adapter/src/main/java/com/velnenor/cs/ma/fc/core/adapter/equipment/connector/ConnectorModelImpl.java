/*
 * Keeps the current connectors keyed by the physical location of their USB device and tells
 * listeners about additions on a worker. add stores the connector and builds an added event, and
 * notifyListeners snapshots the listener list under the lock and submits one delivery task.
 * Queries read the map, and clear empties it without notifying anyone.
 */
package com.velnenor.cs.ma.fc.core.adapter.equipment.connector;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocation;
import com.velnenor.cs.ma.fc.core.adapter.util.RunnableWorker;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorChangeListener;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorModel;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConnectorModelImpl implements ConnectorModel {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Insertion-ordered with one entry per location, so both list queries report connectors in the
     * order their locations were first added.
     */
    private final Map<PhysicalLocation, ConnectorImpl> aConnectorImplMap =
            new LinkedHashMap<>();

    private final Vector<ConnectorChangeListener> aListeners = new Vector<>();
    /**
     * May be null, in which case no events are delivered at all.
     */
    private final RunnableWorker aNotifyWorker;

    public ConnectorModelImpl(final RunnableWorker pNotifyWorker) {
        aNotifyWorker = pNotifyWorker;
    }

    /**
     * Returns a list of all connectors for device.
     * @return List of Connector.
     */
    @Override
    public List<Connector> getAllConnectors() {
        int vSize = aConnectorImplMap.size();
        ArrayList<Connector> vConnList = new ArrayList<>(vSize);

        // Copies the values into a fresh list before wrapping it, so callers cannot change the
        // model and later adds do not appear in the returned list.
        vConnList.addAll(aConnectorImplMap.values());

        return Collections.unmodifiableList(vConnList);
    }

    @Override
    public synchronized void addConnectorChangeListener(
            final ConnectorChangeListener pChangeListener) {
        aListeners.add(pChangeListener);
    }

    @Override
    public synchronized void removeConnectorChangeListener(
            final ConnectorChangeListener pChangeListener) {
        aListeners.remove(pChangeListener);
    }

    /**
     * Adds a connector.
     * @param pConnector The connector.
     */
    public synchronized void add(final ConnectorImpl pConnector) {
        PhysicalLocation vPhysicalLocation =
                pConnector.getActiveDevice().getPhysicalLocation();
        // put returns the connector previously stored at this location, or null when the location
        // is new.
        ConnectorImpl vOldConnector = aConnectorImplMap.put(vPhysicalLocation, pConnector);

        // Only logs; the replacement has already happened whether or not the old socket's location
        // id is among the new socket's companion ids.
        if (vOldConnector != null && pConnector.getSocket().getCompanionLocationIds()
                .contains(vOldConnector.getSocket().getLocationId())) {
            aLogger.debug("Connector " + vOldConnector.getName()
                    + " replaced by companion connector");
        }

        // The event is CONNECTOR_ADDED even when an older connector was replaced, and no event is
        // sent for the displaced one.
        ConnectorChangeEvent vChangeEvent =
                new ConnectorChangeEventImpl(ConnectorChangeEvent.ConnectorChangeType.CONNECTOR_ADDED, pConnector);

        notifyListeners(vChangeEvent);
    }

    @SuppressWarnings("unchecked")
    void notifyListeners(final ConnectorChangeEvent pChangeEvent) {
        if (aNotifyWorker != null) {
            final Vector<ConnectorChangeListener> vListenerList;
            synchronized (this) {
                // Clone the vector in order to have a list of
                // listeners that is not affected by listeners being
                // added or removed while notifying the current listeners.
                vListenerList = (Vector<ConnectorChangeListener>) aListeners.clone();
            }

            // Runs later on the worker and calls each snapshot listener in registration order with
            // the same event object.
            Runnable vNotifyRunnable = () -> {
                for (ConnectorChangeListener vListener : vListenerList) {
                    vListener.connectorChanged(pChangeEvent);
                }
            };

            aNotifyWorker.submitWork(vNotifyRunnable);
        }
    }

    /**
     * Returns a list of all distinct ConnectorTypes connected
     * to the device.
     * @return List of ConnectorTypes
     */
    @Override
    public synchronized List<ConnectorType> getAllConnectedTypes() {
        List<ConnectorType> vTypeList = new ArrayList<>();
        for (Connector vConn : aConnectorImplMap.values()) {
            ConnectorType vType = vConn.getType();
            // The contains check keeps only the first occurrence, so two USB connectors give the
            // one-element list [USB].
            if (!vTypeList.contains(vType)) {
                vTypeList.add(vType);
            }
        }
        return vTypeList;
    }

    public ConnectorImpl getConnector(final DeviceUnit pDeviceUnit) {
        Iterator<ConnectorImpl> vIterator = aConnectorImplMap.values().iterator();
        while (vIterator.hasNext()) {
            ConnectorImpl vConnector = vIterator.next();

            Socket vSocket = vConnector.getSocket();
            DeviceUnit vConnectedDeviceUnit = vSocket.getConnectedDeviceUnit();
            // Linear scan that returns the first connector whose socket holds an equal device
            // unit, or null when none matches; pDeviceUnit must be non-null.
            if (pDeviceUnit.equals(vConnectedDeviceUnit)) {
                return vConnector;
            }
        }
        return null;
    }

    /**
     * Sends no events; holds the same lock as add.
     */
    public synchronized void clear() {
        aConnectorImplMap.clear();
    }

}
