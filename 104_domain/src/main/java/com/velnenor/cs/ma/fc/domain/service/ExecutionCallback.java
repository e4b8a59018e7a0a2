package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.generic.progress.ProgressMonitor;

import java.util.List;

/**
 * Allow service to make interaction with user with this interface.
 */
public interface ExecutionCallback {

    /**
     * @param pTitle title for selection
     * @param pMessage Message
     * @param pAlternatives alternatives to select from
     * @param pDefaultAlternative default selection
     * @param pBlockingIO blocks the execution of the thread
     * @return the option that was selected
     */
    public String makeSelection(String pTitle, String pMessage, List<String> pAlternatives, String pDefaultAlternative,
                                boolean pBlockingIO);

    /**
     * @param pTitle title of the message
     * @param pMessage message to show
     */
    public void showMessagePrompt(String pTitle, String pMessage);

    /**
    *
    * @param pTitle
    * @param pMessage
    * @param pConfirmText
    * @param pCancelText
    * @return true/false depending on whether user confirm/decline
    */

    public boolean showConfirmPrompt(String pTitle, String pMessage, String pConfirmText, String pCancelText,
                                     boolean pBlockingIO);

    /**
     * @param pMessage Message that will be logged
     */
    public void log(String pMessage);

    /**
    * Making the service display a input text field and get the result back
    * @param pTitle title of the popup window with the user selection
    * @param pDescription description of the popup window with the user selection
    * @param pPreText the input prepopulated text in the message
    * @return the entered text string
    */
    public String getTextInput(String pTitle, String pDescription, String pPreText);

    /**
     * @return progress monitor that can be used by calling service
     */
    public ProgressMonitor createFinalizeProgress();

    /**
    * Sets whether prompting is handled by the dongle.
    * @param pPrompting boolean
    */
   public void setDonglePrompting(boolean pPrompting);

}
