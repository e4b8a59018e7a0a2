package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets;

/**
 * Listener class for ButtonBar object
 */
public interface ButtonBarListener {
    /**
     * Indicates that a button in the button bar has been pressed
     * 
     * @param buttonId
     *            The unique id of the button that was pressed
     */
    public void buttonPressed(String buttonId);
}
