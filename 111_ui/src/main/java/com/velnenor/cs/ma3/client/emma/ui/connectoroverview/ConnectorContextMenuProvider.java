/*
 * Builds the right-click menu of the connector viewer and, when a USB cable connector is selected,
 * offers a deregister entry that runs the deregister-connector command through the e4 command and
 * handler services. The menu is rebuilt each time it opens: menuAboutToShow reads the viewer's
 * current selection and adds the entry only when it applies. Running the entry looks up the
 * command, activates a DeregisterConnectorHandler for it, checks that the handler can execute,
 * then executes it; exceptions are logged, not passed to the UI.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.connectorregistration.DeregisterConnectorHandler;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUtil;

import java.text.MessageFormat;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Menu;

/**
 * Context menu for the connector viewer.
 * 
 * 
 */
public class ConnectorContextMenuProvider implements IMenuListener {

    /**
     * One id is used for the command lookup, the parameterized command and the handler activation
     * below; if no command is defined under it, the action does nothing.
     */
    static final String DEREGISTER_CONNECTOR_COMMAND = "cs.ma3.client.emma.ui.command.deregisterConnector";

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final MenuManager aMenuManager;

    private final Viewer aViewer;
    private final EHandlerService aHandlerService;
    private final ECommandService aCommandService;

    public ConnectorContextMenuProvider(Viewer pViewer, EHandlerService pHandlerService,
            ECommandService pCommandService) {
        aViewer = pViewer;
        aMenuManager = new MenuManager();
        // Clears every item before each showing, so entries from an earlier selection do not pile
        // up; menuAboutToShow then adds the current ones.
        aMenuManager.setRemoveAllWhenShown(true);
        aMenuManager.addMenuListener(this);

        // The menu is attached to the viewer's control, so that control must already exist when
        // this constructor runs.
        Menu vMenu = aMenuManager.createContextMenu(aViewer.getControl());
        aViewer.getControl().setMenu(vMenu);
        aHandlerService = pHandlerService;
        aCommandService = pCommandService;
    }

    /*
     * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
     */
    @Override
    public void menuAboutToShow(IMenuManager pManager) {

        ISelection vSelection = aViewer.getSelection();

        // An empty selection leaves the menu with no items; otherwise only a USB cable connector,
        // as returned by ModelUtil.getSelectedConnector, gets the deregister entry.
        if (!vSelection.isEmpty()) {
            ConnectorSocketModel vConnectorSocket = ModelUtil.getSelectedConnector(vSelection);
            if (vConnectorSocket.isUSBCable()) {
                aMenuManager.add(createDeregisterAction(vConnectorSocket));
            }
        }
    }

    Action createDeregisterAction(ConnectorSocketModel pConnectorSocket) {
        String vMenuText = MessageFormat.format(EmmaUIMessages.ConnectorListContextMenu_DeregisterConnector,
                pConnectorSocket.getName());
        return new Action(vMenuText, EmmaImages.getImageDescriptor("images/16x16-deregister.png")) {
            @Override
            public void run() {
                try {
                    Command command = aCommandService.getCommand(DEREGISTER_CONNECTOR_COMMAND);
                    // An undefined command ends the action quietly, with nothing logged.
                    if (!command.isDefined()) {
                        return;
                    }
                    ParameterizedCommand myCommand = aCommandService.createCommand(DEREGISTER_CONNECTOR_COMMAND, null);
                    // A new handler is activated for the command each time the action runs, just
                    // before the execute check.
                    aHandlerService.activateHandler(DEREGISTER_CONNECTOR_COMMAND, new DeregisterConnectorHandler());

                    // If the handler reports that it cannot execute, the action returns without
                    // doing anything.
                    if (!aHandlerService.canExecute(myCommand)) {
                        return;
                    }
                    aHandlerService.executeHandler(myCommand);

                } catch (Exception vException) {
                    // Any exception from the lookup, activation or execution is caught and logged
                    // with error code EC_B1_022, so it never leaves the menu action.
                    aLogger.error(EmmaUIErrorCodes.EC_B1_022, "Failed to call deregister connector command: "
                            + vException.getMessage(), vException);
                }
            }
        };
    }
}
