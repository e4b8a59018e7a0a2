package com.velnenor.cs.ma3.updateservice.ui.page.product.model;

import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.fc.domain.product.Product;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Vector;

/**
 * Notifies when a new product has been set as active.
 * 
 * 
 */

public class ActiveModelNotifier {

    /** The new product has been selected. */
    public final static String PRODUCT_EVENT = "Product";
    /** Event type for clearing the currently selected product. */
    public final static String CLEAR_EVENT = "Clear";
    /** Event type for resetting to the default form factor. */
    public final static String DEFAULT_FORM_FACTOR_EVENT = "defaultFormFactor";
    /** The last selected model has been removed. */
    public final static String CLEAR_LAST_SELECTED_MODEL = "clearModel";

    /** Registered change listeners per event id. */
    private HashMap<String, Vector<PropertyChangeListener>> aPropertyChangeListeners;

    /**
     * This field is only stored and returned. No event is fired when it changes.
     */
    private FormFactor aSelectedFormFactor;

    private Product aProduct;

    public ActiveModelNotifier() {
        this.aPropertyChangeListeners = new HashMap<String, Vector<PropertyChangeListener>>();
    }

    /**
     * Sets the product to be selected. Fires a product event.
     * 
     * @param aSourceComp
     *            - source component
     * @param aProduct
     *            - new product
     */
    public void setProduct(Object aSourceComp, Product aProduct) {
        // A null product is ignored, so once set, the product can never be cleared back to null
        // through this method.
        if (aProduct == null) {
            return;
        }
        // Setting an equal product fires nothing. Listeners are told only about real changes.
        if(aProduct.equals(this.aProduct)) {
            return;
        }
        Product vOldValue = null;
        if (this.aProduct != null) {
            vOldValue = this.aProduct;
        } else {
            // On the first product there is no previous one, so the new product is passed as the
            // old value too. A listener cannot tell the first selection from a change by comparing
            // old and new values.
            vOldValue = aProduct;
        }
        this.aProduct = aProduct;
        firePropertyChange(aSourceComp, vOldValue, PRODUCT_EVENT, aProduct);
    }
    
    public Product getProduct() {
        return this.aProduct;
    }
    
    public void setDefaultFormFactor(Object aSourceComp) {
        // Old and new values are the same product, so this event only signals the request;
        // listeners must not rely on the values.
        firePropertyChange(aSourceComp, this.aProduct, DEFAULT_FORM_FACTOR_EVENT, this.aProduct);
    }
    
    /**
     * Fires an event notifying that the last selected product should be
     * cleared.
     * 
     * @param aSourceComp
     *            the source component
     */
    public void clearLastSelectedProduct(Object aSourceComp) {
        firePropertyChange(aSourceComp, this.aProduct, CLEAR_LAST_SELECTED_MODEL, this.aProduct);
    }

    /**
     * Adds a property change listener for the current class.
     * 
     * @param aEventID
     *            - the id of the event
     * @param aListener
     *            - the listener
     */
    public void addPropertyChangeListener(String aEventID, PropertyChangeListener aListener) {
        Vector<PropertyChangeListener> vVector = getVectorForPropertyName(aEventID);
        if (vVector == null) {
            vVector = new Vector<PropertyChangeListener>();
            // The same listener is registered at most once per event id. The same listener may
            // still be registered under several ids.
            vVector.add(aListener);
            this.aPropertyChangeListeners.put(aEventID, vVector);
        } else if (!vVector.contains(aListener)) {
            vVector.add(aListener);
        }
    }

    /**
     * Removes a property change listener for the current class.
     * 
     * @param aEventID
     *            - the id of the event
     * @param aListener
     *            - the listener
     */
    public void removePropertyChangeListener(String aEventID, PropertyChangeListener aListener) {
        Vector<PropertyChangeListener> vVector = getVectorForPropertyName(aEventID);
        if (vVector == null || !vVector.contains(aListener)) {
            return;
        }
        vVector.remove(aListener);
        // An id whose last listener is removed is dropped from the map, so
        // getVectorForPropertyName returns null for it again.
        if (vVector.size() == 0) {
            vVector = null;
            this.aPropertyChangeListeners.remove(aEventID);
            return;
        }
    }

    /**
     * Returns the vector for a specific event id.
     * 
     * @param aEventID
     *            - the event id
     * @return the vector for a specific event id
     */
    private Vector<PropertyChangeListener> getVectorForPropertyName(String aEventID) {
        // This linear search over the keys gives the same result as a map lookup by equal key. A
        // null aEventID throws NullPointerException once the map has keys.
        for (String vKey : this.aPropertyChangeListeners.keySet()) {
            if (vKey.equals(aEventID)) {
                return this.aPropertyChangeListeners.get(vKey);
            }
        }
        return null;
    }

    /**
     * Fires a property change event.
     * 
     * @param aSourceComp
     *            - source component
     * @param aOldValue
     *            - old value
     * @param aEventID
     *            - event id
     * @param aNewValue
     *            - new value
     */
    private void firePropertyChange(Object aSourceComp, Object aOldValue, String aEventID, Object aNewValue) {
        Vector<PropertyChangeListener> vVector = getVectorForPropertyName(aEventID);
        if (vVector == null || vVector.size() == 0) {
            return;
        }
        PropertyChangeEvent vEvent = new PropertyChangeEvent(aSourceComp, aEventID, aOldValue, aNewValue);
        // Listeners are called in registration order on the calling thread. A listener that adds
        // or removes a listener for this same id during the call makes the loop throw
        // ConcurrentModificationException.
        for (PropertyChangeListener vListener : vVector) {
            vListener.propertyChange(vEvent);
        }
    }
    
    public void setSelectedFormFactor(FormFactor aFormFactor) {
        this.aSelectedFormFactor = aFormFactor;
    }
    
    public FormFactor getSelectedFormFactor() {
        return this.aSelectedFormFactor;
    }
    
}
