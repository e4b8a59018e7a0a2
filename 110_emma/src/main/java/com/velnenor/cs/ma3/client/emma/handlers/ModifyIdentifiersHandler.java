package com.velnenor.cs.ma3.client.emma.handlers;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.AddonService;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.swup.ecs.communication.api.ESSFacade;

import jakarta.inject.Inject;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Handler for the modify identifiers command.
 */
public class ModifyIdentifiersHandler
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Inject
    private ECommandService commandService;

    /**
     * Stores whether modification of identifiers is enabled.
     *
     * @param menuItem
     *            The toggle button
     */
    @Execute
    public void execute(MMenuItem menuItem)
    {
        Command vCommand = commandService.getCommand("cs.ma3.client.emma.command.modifyIdentifiers");
        try
        {
            String vDescription = vCommand.getDescription();
            getEventService().postEvent(new MenuClickEvent(vDescription));
        }
        catch (NotDefinedException pEx)
        {
            aLogger.error("Failed to get the command description.", pEx);
        }
        // Stored in configuration scope, so the setting is shared by all workspaces of this
        // installation.
        IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("addons");
        // Run after the toggle state has changed, so isSelected is the new value.
        prefs.putBoolean("EnableModifyIdentifiers", menuItem.isSelected());
        try
        {
            // Writes the change to disk now; if it fails, the value is kept in memory only for
            // this session.
            prefs.flush();
        }
        catch (BackingStoreException pEx)
        {
            aLogger.error("Failed to flush preferences.", pEx);
        }
    }

    /**
     * It’s possible to execute modify identifiers command if permissions allow, ESS plugin is active and Addons plugin
     * is active.
     *
     * @return true if permissions allow, ESS plugin is active and Addons plugin is active, otherwise false.
     */
    @CanExecute
    public boolean canExecute()
    {
        // Each check looks up an OSGi service; if a service is missing, the command is disabled.
        if (this.isUserAllowedToModifyIdentifiers() && this.isESSActive() && this.isAddonsActive())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks user permissions to find out if user can modify identifiers.
     *
     * @return true if the user is allowed, otherwise false.
     */
    private boolean isUserAllowedToModifyIdentifiers()
    {

        UserPermissions vPermissions = LookupServices.getService(this.getClass(), UserPermissions.class);

        // If no permission service is registered, modification is not allowed.
        if (vPermissions != null && vPermissions.isModifyIdentifiersAllowed())
        {
            return true;
        }
        return false;
    }

    /**
     * Checks if ESS plugin is active.
     *
     * @return true if active, otherwise false.
     */
    private boolean isESSActive()
    {
        if (LookupServices.getService(this.getClass(), ESSFacade.class) != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Checks if Addons plugin is active.
     *
     * @return true if active, otherwise false.
     */
    private boolean isAddonsActive()
    {
        if (LookupServices.getService(this.getClass(), AddonService.class) != null)
        {
            return true;
        }
        return false;
    }
    
    private EventService getEventService()
    {
        return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
    }
}
