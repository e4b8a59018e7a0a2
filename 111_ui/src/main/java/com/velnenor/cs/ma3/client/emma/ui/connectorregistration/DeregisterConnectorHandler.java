/*
 * Eclipse 4 handler for the deregister-connector command. canExecute enables it only when the
 * current selection is a connector socket model. execute posts a menu-click event and refuses a
 * socket whose service execution is still running. After the user confirms, it asks the shared
 * ModelHandler to remove the socket. Every path returns null, so the handler never yields a result
 * value.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectorregistration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;

import jakarta.inject.Named;

import java.text.MessageFormat;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.widgets.Shell;

public class DeregisterConnectorHandler {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Execute
    public Object execute(Shell pShell, ECommandService pCommandService, @Named("org.eclipse.ui.selection") @Optional Object pSelection) {
        // The click event is posted before the selection is checked, so it is sent even when
        // nothing ends up removed. A missing command description is only logged, and the handler
        // carries on.
        Command vCommand = pCommandService.getCommand("cs.ma3.client.emma.ui.command.deregisterConnector");
        try {
            String vDescription = vCommand.getDescription();
            getEventService().postEvent(new MenuClickEvent(vDescription));
        } catch (NotDefinedException pEx) {
            aLogger.error("Failed to get the command description.", pEx);
        }
        // Any selection that is absent or of another type falls to the else branch, which shows an
        // information dialog and removes nothing.
        if (pSelection instanceof ConnectorSocketModel) {
            ConnectorSocketModel vConnSocket = (ConnectorSocketModel)pSelection;
            DeviceUnitSessionModel vServiceExecution = vConnSocket.getServiceExecution();
            // A socket with no service execution, or with a finished one, may be removed. An
            // unfinished one only shows the busy message and returns before any confirmation is
            // asked.
            if (vServiceExecution != null && !vServiceExecution.isFinished()) {
                EmmaMessageDialog.openInformation(pShell,
                        EmmaUIMessages.DeregisterConnectorHandler_ConnectorBusy,
                        EmmaUIMessages.DeregisterConnectorHandler_ConnectorBusyMessage);
                return null;
            }

            // The socket name is formatted into the confirmation text with MessageFormat, and
            // removal happens only when the user confirms.
            if (EmmaMessageDialog.openConfirm(pShell,
                    EmmaUIMessages.DeregisterConnectorHandler_Deregister,
                    MessageFormat.format(EmmaUIMessages.DeregisterConnectorHandler_ReallyRemove, vConnSocket.getName()))) {
                ModelHandler.getInstance().removeConnector(vConnSocket, true);
            }
        } else {
            EmmaMessageDialog.openInformation(pShell,
                    EmmaUIMessages.DeregisterConnectorHandler_NoSelectedConnector,
                    EmmaUIMessages.DeregisterConnectorHandler_NoSelectedConnectorMessage);
        }

        return null;
    }

    @CanExecute
    public boolean canExecute(@Named("org.eclipse.ui.selection") @Optional Object pSelection) {
        return pSelection instanceof ConnectorSocketModel;
    }

    /**
     * Looks the event service up through this class's bundle on each call rather than keeping it.
     */
    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }
}
