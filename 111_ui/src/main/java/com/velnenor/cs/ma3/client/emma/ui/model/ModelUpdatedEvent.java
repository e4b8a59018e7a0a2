package com.velnenor.cs.ma3.client.emma.ui.model;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Indicates a model update
 *
 */
public class ModelUpdatedEvent {
    
    /**
     * Type of update
     *
     */
    public enum UpdateType {
        /** Object is added */
        OBJECT_ADDED,
        /** Object is updated */
        OBJECT_UPDATED,
        /** Object is removed */
        OBJECT_REMOVED;
    }
    
    private final UpdateType aType;
    private final PlatformObject aObject;
    private final ConnectorSocketModel aParentConnectorSocket;
    
    /**
     * Creates a new {@link ModelUpdatedEvent}
     *
     * @param pObject The platform object that raised the event or matches the context of the event
     * @param pTypeOfUpdate The type of update the event indicates.
     * @param pParentConnectorSocket The parent connector socket of the object.
     */
    public ModelUpdatedEvent(PlatformObject pObject, UpdateType pTypeOfUpdate, ConnectorSocketModel pParentConnectorSocket) {
        // Rejected here because isOfType and toString dereference the object without checks.
        if (pObject == null) {
            throw new IllegalArgumentException("A model object has to be specied."); // NON-NLS
        }
        aObject = pObject;
        aType = pTypeOfUpdate;
        aParentConnectorSocket = pParentConnectorSocket;
    }
    
    /**
     * Returns the parent of the connector socket of this update
     * 
     * @return The parent connector socket.
     */
    public ConnectorSocketModel getParentSocketConnector() {
        return aParentConnectorSocket;
    }
    
    /**
     * Returns the type of this event.
     *
     * @return The type of event it indicates
     */
    public UpdateType getType() {
        return aType;
    }
    
    /**
     * If this event is affecting the given object
     *
     * @param pObject Object to investigate
     * @return If the object matches this event
     */
    public boolean isAffecting(PlatformObject pObject) {
        // Identity comparison, not equals, so an equal but distinct object is not affected.
        if (aObject == pObject) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks if this event is a specific type.
     * 
     * @param pType Type to check.
     * @return If the type of this event is the same as the supplied type.
     */
    public boolean isOfType(UpdateType pType) {
        return aType.equals(pType);
    }
    
    /**
     * Checks if this event is of the given type and concerns an object of exactly the given class.
     *
     * @param pType Type to match 
     * @param pModelObjectClass Class to match exactly 
     * @return True if type and class matches, otherwise false
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public boolean isOfType(UpdateType pType, Class pModelObjectClass) {
        if (aType.equals(pType)) {
            // Exact class match: subclasses of pModelObjectClass do not match.
            if (aObject.getClass().equals(pModelObjectClass)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gets the platform object that represents the element of the update.
     *
     * @return Element of the update
     */
    public PlatformObject getObject() {
        return aObject;
    }
    
    @Override
    public String toString() {
        StringBuilder vTxtBuffer = new StringBuilder();
        switch (aType) {
        case OBJECT_ADDED:
            vTxtBuffer.append("Added "); // NON-NLS
            break;
        case OBJECT_UPDATED:
            vTxtBuffer.append("Updated "); // NON-NLS
            break;
        case OBJECT_REMOVED:
            vTxtBuffer.append("Removed "); // NON-NLS
            break;
        default:
            break;
        }
        vTxtBuffer.append(aObject.toString());
        return vTxtBuffer.toString();
    }
    
}
