/*
 * Runs Logout. It posts a menu-click event with the command description and then a
 * LogoutRequestEvent on the event service. It also controls the menu item's visibility by client
 * type, while always reporting the command as executable.
 */
package com.velnenor.cs.ma3.client.emma.handlers;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;

import jakarta.inject.Inject;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;

/**
 * Handler for logout event
 */
public class LogoutHandler
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Inject
    private ECommandService commandService;

    /**
     * handles the execution of the logout
     */
    @Execute
    public void execute()
    {
        // A missing command definition only skips the click event; the logout request below is
        // still posted.
        Command vCommand = commandService.getCommand("cs.ma3.client.emma.command.logout");
        try
        {
            String vDescription = vCommand.getDescription();
            getEventService().postEvent(new MenuClickEvent(vDescription));
        }
        catch (NotDefinedException pEx)
        {
            aLogger.error("Failed to get the command description.", pEx);
        }
        // Posted asynchronously whether or not the click event succeeded; the constructor
        // arguments are passed as they stand.
        getEventService().postEvent(new LogoutRequestEvent(false, null));
    }

    /**
     * Checks if the logout can be executed
     *
     * @param menuItem
     *            menuItem holding the visibility property
     * @return always true; the visibility property in the menu item is set according to the client type.
     */
    @CanExecute
    public boolean canExecute(@Optional MMenuItem menuItem)
    {
        // E4 re-evaluates this whenever it updates enablement, so the item's visibility is
        // refreshed each time rather than set once.
        boolean vIsDeveloperWorld = ClientInfoHelper.getClientInfo().isFlashTool();
        // menuItem is null when the command is invoked from something other than a menu item, such
        // as a key binding; only visibility is skipped then.
        if (menuItem != null)
        {
            // The item is hidden when isFlashTool is true; the command still reports true, so it
            // stays executable through other triggers.
            menuItem.setVisible(!vIsDeveloperWorld);
        }
        return true;
    }

    private EventService getEventService()
    {
        // Looked up through this class's bundle on every call.
        return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
    }
}
