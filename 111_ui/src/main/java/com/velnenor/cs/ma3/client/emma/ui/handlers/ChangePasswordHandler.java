/*
 * Handles a command by finding the event service through this class's OSGi bundle context and
 * posting a change-password event that carries an empty list; when no service is found, nothing is
 * posted.
 */
package com.velnenor.cs.ma3.client.emma.ui.handlers;

import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.ChangePasswordEvent;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.Collections;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Posts that user wants to change password
 */
public class ChangePasswordHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent pEvent) {
        EventService vEventService = getEventService();
        if (vEventService != null) {
            vEventService.postEvent(new ChangePasswordEvent(
                    Collections.emptyList()));
        }
        // Returns null as the command result whether or not the event was posted.
        return null;
    }

    private static EventService getEventService() {
        BundleContext vCtx = FrameworkUtil
                .getBundle(ChangePasswordHandler.class).getBundleContext();
        // A new lookup is built on every call, so no service reference is kept between executions.
        OSGiServiceLookUp vLookUp = new OSGiServiceLookUpUtil(vCtx);
        return vLookUp.getService(EventService.class);
    }
}
