package com.velnenor.cs.ma3.client.emma.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Handles listeners of changes in the model.
 *
 */
public class ModelUpdateHandler {
    private final List<ModelUpdateListener> aEarlyListeners = new ArrayList<ModelUpdateListener>();
    private final List<ModelUpdateListener> aLateListeners = new ArrayList<ModelUpdateListener>();
    
    /**
     * Creates a new {@link ModelUpdateHandler}.
     *
     */
    public ModelUpdateHandler() {
        super();
    }
    
    /**
     * Adds a {@link ModelUpdateListener} to the end of the early or the late listener list. Early listeners are notified first.
     *
     * @param pNewListener New listener of {@link ModelUpdatedEvent}
     * @param pEarly If the listener shall be early
     */
    public synchronized void addModelListener(ModelUpdateListener pNewListener, boolean pEarly) {
        if (pEarly) {
            aEarlyListeners.add(pNewListener);
        } else {
            aLateListeners.add(pNewListener);
        }
    }
    
    /**
     * Notifies an update to all registered listeners.
     * 
     * @param pEvent The update event to distribute.
     */
    protected void notify(ModelUpdatedEvent pEvent) {
        notify(aEarlyListeners, pEvent);
        notify(aLateListeners, pEvent);
    }
    
    /**
     * Notifies an update to all registered listeners.
     * 
     * @param pListeners The listeners to notify.
     * @param pEvent The update event to distribute.
     */
    protected void notify(List<ModelUpdateListener> pListeners, ModelUpdatedEvent pEvent) {
        List<ModelUpdateListener> vListeners;
        // Snapshot under the lock so listeners can add or remove listeners while being notified,
        // and callbacks run without holding the lock.
        synchronized (this) {
            vListeners = new ArrayList<ModelUpdateListener>(pListeners);
        }
        for (ModelUpdateListener vModelUpdateListener : vListeners) {
            vModelUpdateListener.modelUpdated(pEvent);
        }
    }
    
    /**
     * Sends a new add update with the the given object.
     * 
     * @param pObject The object to indicate as added.
     * @param pParentSocket The socket which has the added object as a child.
     */
    public void notifyAdded(PlatformObject pObject, ConnectorSocketModel pParentSocket) {
        notify(new ModelUpdatedEvent(pObject, ModelUpdatedEvent.UpdateType.OBJECT_ADDED, pParentSocket));
    }
    
    /**
     * Sends a new remove update with the the given object.
     * 
     * @param pObject The object to indicate as removed.
     * @param pParentSocket The Connector Socket which has the removed object as a child.
     */
    public void notifyRemoved(PlatformObject pObject, ConnectorSocketModel pParentSocket) {
        notify(new ModelUpdatedEvent(pObject, ModelUpdatedEvent.UpdateType.OBJECT_REMOVED, pParentSocket));
    }
    
    /**
     * Sends a new update update with the the given object.
     * 
     * @param pObject The object to indicate as updated.
     * @param pParentConn The parent connector socket of the socket.
     */
    public void notifyUpdated(PlatformObject pObject, ConnectorSocketModel pParentConn) {
        notify(new ModelUpdatedEvent(pObject, ModelUpdatedEvent.UpdateType.OBJECT_UPDATED, pParentConn));
    }
    
    /**
     * Removes the given listener form any listener list.
     * 
     * @param pExistingListener The listener to remove
     * @return <code>true</code> If the listener was found and removed, <code>false</code> if the listener was not registered and thus not removed.
     */
    public synchronized boolean removeModelListener(ModelUpdateListener pExistingListener) {
        // A listener registered in both lists is only removed from the early one per call.
        if (aEarlyListeners.remove(pExistingListener)) {
            return true;
        }
        return aLateListeners.remove(pExistingListener);
    }
    
}
