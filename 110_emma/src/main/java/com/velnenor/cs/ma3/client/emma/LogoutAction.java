package com.velnenor.cs.ma3.client.emma;

import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Will trigger an event that the logout button has been pushed.
 */
public class LogoutAction extends Action implements ActionFactory.IWorkbenchAction {

    /**
     * Action id registered through setId; the "ec" segment differs from the package name.
     */
    private static final String ID = "com.velnenor.ec.ma3.client.emma.logout";

    /**
     * Creates an Action.
     *
     * @param text, is used as the Action's text unless it is modified by a sub-class.
     */
    public LogoutAction(final String text) {
        super(text);
        setId(ID);
    }

    @Override
    public void run() {
        // Only posts a logout request; the handling is done by subscribers of the event service.
        // Throws if the service lookup returns null.
        getEventService().postEvent(new LogoutRequestEvent(false, null));
    }

    private EventService getEventService() {
        // Looked up fresh on each run, so whichever service is registered at that time is the one
        // used.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        OSGiServiceLookUp serviceLookup = new OSGiServiceLookUpUtil(bundleContext);
        return serviceLookup.getService(EventService.class);
    }

    @Override
    public void dispose() {
    }
}
