package com.velnenor.cs.ma3.client.emma.ui.controller;

import com.velnenor.cs.ma.fc.core.startup.EndUserMessenger;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.swt.widgets.Display;

/**
 * Class for displaying application information when emma is running in UI mode.
 */
public class ApplicationDialogDisplayer implements EndUserMessenger {

    /**
     * All dialogs are opened through this display, with its active shell at the time of the call
     * as parent.
     */
    private final Display aDisplay;

    /**
     * Creates the ApplicationDialogDisplayer
     * @param pDisplay The display
     */
    public ApplicationDialogDisplayer(Display pDisplay) {
        aDisplay = pDisplay;
    }

    /**
     * Displays an information dialog
     * @param pMessage The message to send
     */
    public void displayInformation(String pMessage) {
        displayInformation(EmmaUIMessages.ApplicationNotificationUI_Information, pMessage);
    }

    private void displayInformation(final String pTitle, final String pMessage) {
        // syncExec runs the dialog on the UI thread and blocks the caller until it is closed, so
        // this is callable from any thread.
        aDisplay.syncExec(() -> EmmaMessageDialog.openInformation(aDisplay.getActiveShell(), pTitle, pMessage));
    }

    /**
     * Displays an error dialog
     *
     * @param pMessage The message to send
     */
    public void displayError(String pMessage) {
        displayError(EmmaUIMessages.ApplicationNotificationUI_ErrorTitle, pMessage);
    }

    private void displayError(final String pTitle, final String pMessage) {
        aDisplay.syncExec(() -> EmmaMessageDialog.openError(aDisplay.getActiveShell(), pTitle, pMessage));
    }

    /**
     * Displays an error dialog with a link to the user
     *
     * @param pTitle The title to display in the dialog
     * @param pMessage The message to display in the dialog
     * @param pLinkAddress The link address
     * @param pLinkLabel The link label
     */
    public void displayErrorExit(final String pTitle, final String pMessage, final String pLinkAddress,
            final String pLinkLabel) {
        // The title is passed through unchanged here, with no default when it is null.
        aDisplay.syncExec(() -> EmmaMessageDialog.openErrorExit(aDisplay.getActiveShell(), pTitle, pMessage, pLinkAddress,
                pLinkLabel));
    }

    /**
     * Displays a custom dialog with the supplied title and text
     *
     * @param pType Type of message for example: information or error
     * @param pTitle The title of the dialog. If null, then default values are used depending on the type
     * @param pMessage The message to display in the dialog
     */
    @Override
    public void showMessage(MessageType pType, String pTitle, String pMessage) {
        String vTitle = pTitle;
        // A null pType makes this switch throw a NullPointerException; other types not listed
        // below show no dialog at all.
        switch (pType) {
        case INFORMATION:
            // Only a null title falls back to the default, so an empty string is shown as given.
            if (vTitle == null) {
                vTitle = EmmaUIMessages.ApplicationNotificationUI_Information;
            }
            displayInformation(vTitle, pMessage);
            break;
        case ERROR:
            if (vTitle == null) {
                vTitle = EmmaUIMessages.ApplicationNotificationUI_ErrorTitle;
            }
            displayError(vTitle, pMessage);
            break;
        default:
            // do nothing
        }
    }
}
