/*
 * Adapts the update service window to the ExecutionCallback interface, so a running EssService can
 * log text, ask the user to choose among options and confirm prompts. Each message passed to log
 * is appended to a buffer that toString returns. Choices are shown through the shared
 * USWindowAccess as one of three dialog kinds, picked from the number and length of the options.
 * Free text input and plain message prompts throw UnsupportedOperationException, and the dongle
 * prompting flag is forwarded to the EssService given at construction.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.install;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitorProvider;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma3.updateservice.ui.dialog.ConfirmPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.dialog.DialogResult;
import com.velnenor.cs.ma3.updateservice.ui.dialog.RadioButtonPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;

import java.util.List;

class USExecutionCallback implements ExecutionCallback {

    /**
     * An option longer than this many characters is not shown as a dialog button, so a single such
     * option sends the choice to the radio dialog.
     */
    private static final int MAX_CHARS_IN_BUTTON = 15;
    private final ProgressMonitorProvider aFinalizingProgressProvider;
    /**
     * Grows for the whole life of this callback and is never cleared.
     */
    private final StringBuffer aLogBuffer;
    private final USWindowAccess aWindow;
    private final EssService aService;

    USExecutionCallback(
            USWindowAccess pWindow,
            ProgressMonitorProvider pFinalizingProgressProvider,
            EssService pService) {
        aFinalizingProgressProvider = pFinalizingProgressProvider;
        aLogBuffer = new StringBuffer();
        aWindow = pWindow;
        aService = pService;
    }

    @Override
    public String toString() {
        StringBuilder vBuilder = new StringBuilder();
        vBuilder.append("Log:\n");
        vBuilder.append(aLogBuffer.toString());
        return vBuilder.toString();
    }

    @Override
    public void log(String pMessage) {
        // A newline goes only between messages, so logging "a" and then "b" gives "a\nb", with no
        // leading or trailing newline.
        if (aLogBuffer.length() > 0) {
            aLogBuffer.append("\n");
        }

        aLogBuffer.append(pMessage);
    }

    static enum DialogType {
        INFO,
        CONFIRM,
        RADIO
    }

    /**
     * Force always wins and gives RADIO. Otherwise, up to two options that each fit in
     * MAX_CHARS_IN_BUTTON become buttons: two give CONFIRM and fewer give INFO. For example,
     * ["Yes", "No"] gives CONFIRM, ["Continue"] gives INFO, and three options or one option of 16
     * characters give RADIO.
     */
    DialogType getSuitableDialogType(List<String> pOptions, boolean pForce) {
        int vNbrOfOptions = pOptions.size();
        int vLongestString = 0;

        if (pForce) {
            return DialogType.RADIO;
        }

        // get max length of options strings
        for (String vStr : pOptions) {
            if (vLongestString < vStr.length()) {
                vLongestString = vStr.length();
            }
        }

        if ((vNbrOfOptions <= 2) && (vLongestString <= MAX_CHARS_IN_BUTTON)) {
            if (vNbrOfOptions == 2) {
                return DialogType.CONFIRM;
            } else {
                return DialogType.INFO;
            }
        } else {
            return DialogType.RADIO;
        }
    }

    /**
     * Returns the chosen option text, or null when the user does not accept an INFO or RADIO
     * dialog. A CONFIRM dialog never yields null here, because any result other than Ok picks the
     * second option.
     */
    @Override
    public String makeSelection(
            String pTitle,
            String pMessage,
            List<String> pOptions,
            String pSelection,
            boolean pForce) {
        String vSelection = null;
        DialogType vType;

        vType = getSuitableDialogType(pOptions, pForce);

        switch (vType) {
        case INFO:
            vSelection = pOptions.get(0);
            // The single option is the only button text; the cancel text is passed as null.
            ConfirmPopupDialog vInfoPopupDialog = new ConfirmPopupDialog(pTitle, pMessage,
                    vSelection, null);

            DialogResult vResult = aWindow.showDialog(vInfoPopupDialog);

            if (vResult != DialogResult.Ok) {
                vSelection = null;
            }

            break;

        case CONFIRM:
            String vFirstOption = pOptions.get(0);
            String vSecondOption = pOptions.get(1);

            ConfirmPopupDialog vPopupDialog = new ConfirmPopupDialog(pTitle, pMessage, vFirstOption,
                    vSecondOption);

            if (aWindow.showDialog(vPopupDialog) == DialogResult.Ok) {
                vSelection = vFirstOption;
            } else {
                vSelection = vSecondOption;
            }
            break;

        case RADIO:
            // pSelection is handed to the radio dialog together with the options, and on Ok the
            // dialog's current selection is returned, which can differ from pSelection.
            RadioButtonPopupDialog vRadioPopupDialog = new RadioButtonPopupDialog(pTitle, pMessage,
                    pOptions, pSelection);

            DialogResult vRadioDialogResult = aWindow.showDialog(vRadioPopupDialog);

            if (vRadioDialogResult == DialogResult.Ok) {
                vSelection = vRadioPopupDialog.getCurrentSelection();
            } else {
                vSelection = null;
            }
            break;

        // No DialogType value reaches this branch; if one did, the method would return null.
        default:
            break;
        }

        return vSelection;

    }

    @Override
    public ProgressMonitor createFinalizeProgress() {
        // A monitor is requested from the provider on each call, and this class keeps no reference
        // to it.
        return aFinalizingProgressProvider.getProgressMonitor();
    }

    @Override
    public String getTextInput(String pTitle, String pDescription, String pPreText)
            throws UserCanceledException {
        // Always throws, so a caller asking for text gets this unchecked exception rather than the
        // declared UserCanceledException.
        throw new UnsupportedOperationException(
                "Update Service does not support end-user input!");
    }

    @Override
    public void showMessagePrompt(String pTitle, String pMessage) {
        throw new UnsupportedOperationException(
                "Update Service does not support displaying messahes to end-users!");
    }

    /**
     * Shows the prompt as a dialog with a confirm and a cancel button; closing the dialog declines.
     * The dialog always blocks until it is answered.
     */
    @Override
    public boolean showConfirmPrompt(String pTitle, String pMessage, String pConfirmText, String pCancelText,
            boolean pBlockingIO) {
        ConfirmPopupDialog vPopupDialog = new ConfirmPopupDialog(pTitle, pMessage, pConfirmText, pCancelText);
        return aWindow.showDialog(vPopupDialog) == DialogResult.Ok;
    }

    /**
     * Marks the executed service as one whose prompting the dongle handles.
     */
    @Override
    public void setDonglePrompting(boolean pPrompting) {
        aService.setPromptingService(pPrompting);
    }

}
