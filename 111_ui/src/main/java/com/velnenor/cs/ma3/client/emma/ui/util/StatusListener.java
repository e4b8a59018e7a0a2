/*
 * Registers a listener for denied-access events with the bundle's event service when constructed.
 * When such an event arrives, it shows an error dialog on the UI thread. The dialog text is a
 * general not-accessible message followed by a line specific to the reason. If no event service is
 * found, nothing is registered and the instance stays inert.
 */
package com.velnenor.cs.ma3.client.emma.ui.util;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.DeniedAccessEvent;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.Optional;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Listens to events from Ma Client such as denied access.
 */
public class StatusListener {

    /**
     * Created lazily by getEventListener and then reused, so repeated calls hand out the same
     * listener instance.
     */
    private EventListener aEventListener;


    /**
     * Default constructor.
     */
    public StatusListener() {
        // Registration happens in the constructor, so each new StatusListener adds its own
        // listener to the event service.
        init();
    }

    /**
     * Adds event listeners.
     */
    private void init() {
        final EventService vEventService = getEventService();
        // The service lookup can yield null, for example when the service is unavailable; then no
        // listener is added.
        if (vEventService != null) {
            vEventService.addEventListener(getEventListener(), DeniedAccessEvent.class);
        }
    }

    private EventListener getEventListener() {
        if (aEventListener == null) {
            aEventListener = new StatusEventListener();
        }

        return aEventListener;
    }

    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

    /**
     * Listener for Ma Client status events.
     */
    private class StatusEventListener extends EventListener {

        @Override
        public void handleEvent(final Event pEvent) {
            final Optional<Display> vDisplay = Optional.ofNullable(Display.getDefault());
            vDisplay.ifPresent(display -> {
                // asyncExec queues the dialog on the UI thread and returns at once, so the dialog
                // is opened there whichever thread delivered the event.
                vDisplay.get().asyncExec(() -> {
                    // getActiveShell returns null when no shell is active; that value is passed on
                    // to the dialog unchanged.
                    final Shell vShell = Display.getDefault().getActiveShell();
                    EmmaMessageDialog.openError(vShell,
                            EmmaUIMessages.ApplicationNotificationUI_ErrorTitle, createErrorMessage(pEvent));
                });
            });

        }

        private String createErrorMessage(final Event pEvent) {
            StringBuilder vMessageBuilder = new StringBuilder(EmmaUIMessages.ServiceNotAccessibleAnymore);
            vMessageBuilder.append('\n');

            // Events other than DeniedAccessEvent produce only the general message plus the
            // trailing newline.
            if (pEvent instanceof DeniedAccessEvent) {
                DeniedAccessEvent vDeniedAccess = (DeniedAccessEvent) pEvent;
                switch (vDeniedAccess.getReason()) {
                    case MISSING_RESOURCE:
                        vMessageBuilder.append(EmmaUIMessages.ServiceNotAccessibleAnymoreMissingResource);
                        break;
                    case ENVIRONMENT_CONFIG_ERROR:
                        vMessageBuilder.append(EmmaUIMessages.ServiceExecutionWrapper_ServiceNotAccessibleInvalidEnvironmentConfig);
                        break;
                    // Any reason without its own case, including ones added later, falls back to
                    // the access-revoked text.
                    default:
                        vMessageBuilder.append(EmmaUIMessages.ServiceNotAccessibleAnymoreAccessRevoked);
                }
            }

            return vMessageBuilder.toString();
        }

    }
}
