package com.velnenor.cs.ma.fc.core.startup;

/**
 * A {@link EndUserMessenger} instance is used to show messages to the end user concerning the
 * operation of the application.
 * This interface does not specify how the message presentation will be done, or when the message
 * is shown.
 */
public interface EndUserMessenger {

    /**
     * Only two kinds exist; callers decide presentation per type, so a new constant must be
     * handled wherever messages are shown.
     */
    public enum MessageType {
        INFORMATION, ERROR,
    }

    /**
     * Show a message regarding the operation of the application.
     *
     * @param pMessageType Type of message to be shown.
     * @param pTitle A short headline of the message.
     * @param pMessage The message to show to the end user.
     */
    void showMessage(MessageType pMessageType, String pTitle, String pMessage);
}
