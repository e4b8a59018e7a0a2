package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendDiagnosticResponse;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

/**
 * Factory used for returning the correct diagnostic sender depending on
 * whether NG feedback is enabled.
 */
public class DiagnosticSenderFactory {

    /**
     * Creates a new instance of the DiagnosticSenderFactory, except we don't
     * want instances.
     */
    private DiagnosticSenderFactory() {
        // Nothing to do
    }

    /**
     * Returns the sender that should be used for sending SendDiagnosticCall.
     * 
     * @return The sender that should be used for sending SendDiagnosticCall
     */
    public static synchronized FeedbackSender getFeedbackSender() {
        FeedbackSender sender = null;
        // The preference is read on every call, so a change takes effect for the next sender
        // returned.
        if (PreferenceStorageProvider.getStorageService().getBooleanValue(NGPreferences.FEEDBACK_ENABLED)) {
            // NGFeedbackSender leaves the success response to subclasses. This one returns a
            // SendDiagnosticResponse, as a diagnostic call expects.
            sender = new NGFeedbackSender() {
                @Override
                public ServerResponse createSuccessResponse() {
                    return new SendDiagnosticResponse(0);
                }
            };
        } else {
            sender = new ServerFeedbackSender();
        }
        return sender;
    }
}
