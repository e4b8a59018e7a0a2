package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;

/**
 * Listen for menu item clicks and post to event service.
 */
public class MenuEventPoster implements IExecutionListener {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final EventService aEventService;

    /**
     * @param pEventService
     *            the eventService to post the menu events into
     */
    public MenuEventPoster(EventService pEventService) {
        aEventService = pEventService;
    }

    @Override
    public void notHandled(String pCommandId, NotHandledException pException) {
        // Do nothing. We're interested in handled events only.
    }

    @Override
    public void postExecuteFailure(String pCommandId, ExecutionException pException) {
        // Do nothing. We're interested in successful events only.
    }

    @Override
    public void postExecuteSuccess(String pCommandId, Object pReturnValue) {
        // Do nothing. We're interested in the pre event so that we have access to the ExecutionEvent.
    }

    @Override
    public void preExecute(String pCommandId, ExecutionEvent pEvent) {
        // Without an event service, clicks are only logged as an error and are never queued or
        // retried.
        if (aEventService != null) {
            String vName;
            try {
                // The command description is used as the event name, and the command id only when
                // no description is defined.
                vName = pEvent.getCommand().getDescription();
            } catch (NotDefinedException pEx) {
                aLogger.warn("Description not defined for menu event, falling back to using command id", pEx);
                //use comandId directly otherwise
                vName = pCommandId;
            }
            aEventService.postEvent(new MenuClickEvent(vName));
        } else {
            aLogger.error("Can't post menu event since event service is not available");
        }
    }

}
