/*
 * Runs File/Exit. It searches every element of the application model for a window and takes the
 * IWindowCloseHandler from that window's context. That handler can veto the exit. Only when the
 * exit goes ahead does it post a menu-click event with the command's description and then close
 * the workbench.
 */
package com.velnenor.cs.ma3.client.emma.handlers;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;

import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.swt.widgets.Shell;

public class ExitHandler
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Inject
    private ECommandService aCommandService;

    /**
     * Handler for File/Exit.<br>
     *
     * @param pWorkbench
     *            {@link IWorkbench}
     * @param pShell
     *            {@link Shell}
     * @param pWindow
     *            {@link MWindow}
     * @param pApplication
     *            {@link MApplication}
     * @param pModelService
     *            {@link EModelService}
     */
    @Execute
    public void execute(final IWorkbench pWorkbench, final Shell pShell, final MWindow pWindow,
            final MApplication pApplication, final EModelService pModelService)
    {
        IWindowCloseHandler vHandler = null;

        // Passing null for the id, the class and the tags matches every element under the
        // application, not just windows, so the loop checks each element's type.
        final List<MTrimmedWindow> vWins = pModelService.findElements(pApplication, null, null, null);
        // vHandler is overwritten for each window that has a context, and a window with no close
        // handler overwrites it with null, so the result comes from the last such window in search
        // order.
        for (Object vWin : vWins)
        {
            // MTrimmedWindow extends MWindow, so the else branch covers the other windows with the
            // same lookup.
            if (vWin instanceof MTrimmedWindow)
            {
                final MTrimmedWindow vTrimmedWindow = (MTrimmedWindow) vWin;
                if (vTrimmedWindow.getContext() != null)
                {
                    vHandler = vTrimmedWindow.getContext().get(IWindowCloseHandler.class);
                }
            } else
            {
                if (vWin instanceof MWindow)
                {
                    final MWindow vNormalWindow = (MWindow) vWin;
                    if (vNormalWindow.getContext() != null)
                    {
                        vHandler = vNormalWindow.getContext().get(IWindowCloseHandler.class);
                    }
                }
            }
        }

        // Defaults to true, so when no window has a close handler the application exits without
        // asking.
        boolean vClose = true;

        if (vHandler != null)
        {
            // The handler receives the window injected for this command, which may differ from the
            // window the handler was taken from; returning false cancels the exit.
            vClose = vHandler.close(pWindow);
        }

        // Close the app only when the window context allow it
        if (vClose)
        {
            Command vCommand = aCommandService.getCommand("org.eclipse.ui.file.exit");

            try
            {
                String vDescription = vCommand.getDescription();
                // The event is posted only once the exit is confirmed; a missing command
                // description is logged and does not stop the shutdown.
                getEventService().postEvent(new MenuClickEvent(vDescription));
            }
            catch (NotDefinedException pEx)
            {
                aLogger.error("Failed to get the command description.", pEx);
            }
            pWorkbench.close();
        }
    }
    
    private EventService getEventService()
    {
        return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
    }
}
