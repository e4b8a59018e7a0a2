package com.velnenor.cs.ma3.updateservice.ui.dialog;

import com.velnenor.cs.ma.fc.core.startup.EndUserMessenger;

/**
 * A single button dialog showing an error message with the error icon.
 */
public class ErrorPopupDialog extends SingleButtonPopupDialog {

    /**
     * @param pTitle The title of the dialog.
     * @param pMessage The error message to display. Cannot be null.
     */
    public ErrorPopupDialog(String pTitle, String pMessage) {
        super(EndUserMessenger.MessageType.ERROR, pTitle, pMessage);
    }

}
