package com.velnenor.cs.ma.fc.core.adapter.equipment.session;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.ConnectorImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.SocketImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit.DeviceUnitImpl;
import com.velnenor.cs.ma.fc.core.adapter.util.RunnableWorker;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeListener;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeviceUnitModelImpl
    implements DeviceUnitModel
{

    /* List of DeviceUnits that are sessions. */
    private final List<DeviceUnit> aDeviceUnitList;
    /**
     * Vector is cloned later to take a snapshot of the listeners for asynchronous notification.
     */
    private final Vector<DeviceUnitChangeListener> aListeners;
    private final RunnableWorker aNotifyWorker;

    /**
     * Map between a Serviceable unit (Phone, Accessory) and its device unit session.
     */
    private final Map<USBDevice, DeviceUnitSessionImpl> aServiceableUnitToSessionMap = new HashMap<USBDevice, DeviceUnitSessionImpl>();

    public DeviceUnitModelImpl(final RunnableWorker pNotifyWorker) {
        aDeviceUnitList = new Vector<DeviceUnit>();
        aListeners = new Vector<DeviceUnitChangeListener>();
        aNotifyWorker = pNotifyWorker;
    }

    /**
     * Add an event listener for all DeviceUnit instances.
     * 
     * @param pChangeListener - DeviceUnit change listener.
     */
    @Override
    public synchronized void addDeviceUnitChangeListener(final DeviceUnitChangeListener pChangeListener) {
        aListeners.add(pChangeListener);
    }

    /**
     * Remove an event listener.
     * 
     * @param pChangeListener - DeviceUnit change listener.
     */
    @Override
    public synchronized void removeDeviceUnitChangeListener(final DeviceUnitChangeListener pChangeListener) {
        aListeners.remove(pChangeListener);
    }

    /**
     * List of plugged DeviceUnit.
     * 
     * @return The plugged device units.
     */
    @Override
    public List<DeviceUnit> getAllDeviceUnits() {
        // Returns the live internal list, not a copy, so callers see later additions and removals.
        return aDeviceUnitList;
    }

    /**
     * Get a device unit session corresponding to a phone or accessory
     * 
     * @param pCorePhoneOrAccessory The Phone or accessory.
     * @return The matching session, or null if there is none.
     */
    @Override
    public DeviceUnitSessionImpl getDeviceUnitSession(final USBDevice pCorePhoneOrAccessory) {
        return aServiceableUnitToSessionMap.get(pCorePhoneOrAccessory);
    }

    /**
     * Device unit has been plugged, so it is added and an event is notified to the registered listeners.
     * 
     * @param pDevUnitSession The device unit just plugged.
     * @param pUsedSocket The socket that is being plugged.
     * @param pConnector The connector that is being plugged.
     */
    public void add(final DeviceUnitSessionImpl pDevUnitSession,
            final SocketImpl pUsedSocket,
            final ConnectorImpl pConnector) {
        final DeviceUnitImpl vDeviceUnit = pDevUnitSession.getDeviceUnit();
        // Keyed by the serviceable unit; adding a second session for the same unit replaces the
        // earlier map entry.
        aServiceableUnitToSessionMap.put(vDeviceUnit.getServiceableUnit(), pDevUnitSession);

        pUsedSocket.setConnectedDeviceUnit(vDeviceUnit);

        aDeviceUnitList.add(vDeviceUnit);

        final DeviceUnitChangeEvent vChangeEvent =
                new DeviceUnitChangeEventImpl(DeviceUnitChangeEvent.ChangeType.DEVICE_UNIT_ADDED, pDevUnitSession,
                        pUsedSocket, pConnector);

        notifyListeners(vChangeEvent);
    }

    /**
     * Device unit has been unplugged, so it is removed (and an event is notified if some listeners are registered).
     * 
     * @param pDevUnitSession The device unit just unplugged.
     * @param pUsedSocket The socket that is being unplugged.
     * @param pConnector The connector that is being unplugged.
     */
    public void remove(final DeviceUnitSessionImpl pDevUnitSession, final SocketImpl pUsedSocket,
            final ConnectorImpl pConnector) {

        // The socket is cleared first, then the map and the list, and listeners are notified last.
        pUsedSocket.setConnectedDeviceUnit(null);

        aServiceableUnitToSessionMap.remove(pDevUnitSession.getServiceableUnit());
        aDeviceUnitList.remove(pDevUnitSession.getDeviceUnit());

        final DeviceUnitChangeEvent vChangeEvent =
                new DeviceUnitChangeEventImpl(DeviceUnitChangeEvent.ChangeType.DEVICE_UNIT_REMOVED, pDevUnitSession,
                        pUsedSocket, pConnector);

        notifyListeners(vChangeEvent);
    }

    /**
     * Helper method to notify the listeners on device unit added and removed in a synchronized way.
     * 
     * @param pChangeEvent the change event.
     */
    void notifyListeners(final DeviceUnitChangeEvent pChangeEvent) {
        // With no worker, events are dropped and no listener is called.
        if (aNotifyWorker != null) {
            final Vector<DeviceUnitChangeListener> vListenerList;
            synchronized (this) {
                // The snapshot is taken under the same lock as add/remove listener, so listeners
                // that change during delivery do not affect this event.
                vListenerList = (Vector<DeviceUnitChangeListener>) aListeners.clone();
            }
            // Listeners run on the worker thread, not on the thread that called add or remove.
            final Runnable vNotifyRunnable = () -> {
                for (final DeviceUnitChangeListener vListener : vListenerList) {
                    vListener.deviceUnitChanged(pChangeEvent);
                }
            };
            aNotifyWorker.submitWork(vNotifyRunnable);
        }
    }

}
