/*
 * Opens the product information dialog when the showProductInfo command runs, after posting a
 * MenuClickEvent with the command's description to the event service. The framework injects the
 * command service into the field and passes the parent shell to execute. If the command's
 * description is not defined, the error is logged and the dialog still opens.
 */
package com.velnenor.cs.ma3.client.emma.ui.productinfo;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;

import jakarta.inject.Inject;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

/**
 * Handler for the ShowProductInformation command.
 */
public class ShowProductInformationHandler {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Inject
    private ECommandService commandService;

    /**
     * Executes the command to show the product information dialog.
     * 
     * @param shell The shell
     */
    @Execute
    public void execute(Shell shell) {

        // getCommand returns a handle even for an undefined id; getDescription then throws
        // NotDefinedException.
        Command vCommand = commandService.getCommand("cs.ma3.client.emma.ui.command.showProductInfo");

        try {
            String vDescription = vCommand.getDescription();
            getEventService().postEvent(new MenuClickEvent(vDescription));
        } catch (NotDefinedException pEx) {
            // Only the click event is skipped here; execution goes on to open the dialog.
            aLogger.error("Failed to get the command description.", pEx);
        }

        com.velnenor.cs.ma3.client.emma.ui.productinfo.ProductInformationDialog vDialog =
                new ProductInformationDialog(shell);
        vDialog.open();

    }

    private EventService getEventService() {
        // Looks up the event service through this class's bundle on each call, without caching it.
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }
}
