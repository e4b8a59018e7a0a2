/*
 * Shows an online or offline icon in the status bar that reflects the CommunicationManager's
 * connection state. The constructor reads the initial state and registers a listener for
 * connection events with the EventService, and createControl then builds the label and draws that
 * state. Each event is checked against the manager's current state before the icon is redrawn on
 * the UI thread. dispose removes the listener again.
 */
package com.velnenor.cs.ma3.client.emma.ui.status;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Class which handles drawing and updating the online/offline status image in the status bar.
 */
public class OnlineModeContribution
{
    private boolean aIsOnline;
    private ConnectionEventListener aEventListener;
    private EventService aEventService;
    private Composite vComposite;
    private Label vStatusImageLabel;

    public OnlineModeContribution()
    {
        CommunicationManager vCommunicationManager = getCommunicationManager();
        // Read before the widgets exist so that createStatusComposite can draw the matching icon.
        aIsOnline = vCommunicationManager.isOnline(true);
        aEventListener = new ConnectionEventListener();
        registerEventHandler(aEventListener);
    }

    @PostConstruct
    protected void createControl(Composite pParent)
    {
        createStatusComposite(pParent);
    }

    private void updateStatus(boolean pConnected)
    {
        // Records the new state even when the label has been disposed and nothing is drawn.
        aIsOnline = pConnected;
        String vImageKey;
        String vToolTip;

        // Each state picks a light or dark image according to GuiUtil.isDarkMode, and a tooltip
        // naming the opposite mode.
        if (aIsOnline)
        {
            if (GuiUtil.isDarkMode())
            {
                vImageKey = "images/16x48-client-server-connected_dark.png"; 
            }
            else
            {
                vImageKey = "images/16x48-client-server-connected.png";
            }
            
            vToolTip = EmmaUIMessages.OnlineModeContribution_ToolTipGoOffline;
        }
        else
        {
            if (GuiUtil.isDarkMode())
            {
                vImageKey = "images/16x48-client-server-offline_dark.png";
            }
            else
            {
                vImageKey = "images/16x48-client-server-offline.png";
            }
            
            vToolTip = EmmaUIMessages.OnlineModeContribution_ToolTipGoOnline;
        }

        if(!vStatusImageLabel.isDisposed())
        {
            Image vImage = EmmaImages.getImage(vImageKey);
            vStatusImageLabel.setImage(vImage);
            vStatusImageLabel.setLayoutData("w 48!");
            vComposite.setToolTipText(vToolTip);
            vStatusImageLabel.setToolTipText(vToolTip);
        }
    }

    private void createStatusComposite(Composite pParent)
    {
        vComposite = new Composite(pParent, SWT.NONE);
        MigLayout vLayout = new MigLayout("insets 5 15 0 0");
        vComposite.setLayout(vLayout);
        vStatusImageLabel = new Label(vComposite, SWT.NONE);
        // Runs after the label is created, because updateStatus sets the label's image directly.
        updateStatus(aIsOnline);
        vComposite.layout();
    }

    @PreDestroy
    public void dispose()
    {
        getEventService().removeEventListener(aEventListener);
    }

    private void registerEventHandler(EventListener pEventListener)
    {
        getEventService().addEventListener(pEventListener, AbstractConnectionEvents.class);
    }

    private EventService getEventService()
    {
        // Looked up once and cached, so dispose removes the listener from the same service it was
        // added to.
        if (aEventService == null)
        {
            aEventService = LookupServices.getServiceFromBundle(getClass(), EventService.class);
        }
        return aEventService;
    }
    
    private CommunicationManager getCommunicationManager()
    {
        return LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class);
    }

    private class ConnectionEventListener extends EventListener
    {
        @Override
        public void handleEvent(Event pEvent)
        {
            // An event is acted on only when its type agrees with the manager's current state. An
            // OfflineEvent while the manager reports online, or the reverse, leaves the icon as it
            // is.
            boolean vCachedIsOnline = getCommunicationManager().isOnline(true);
            if (pEvent instanceof OfflineEvent && !vCachedIsOnline)
            {
                // syncExec runs the redraw on the SWT display thread and blocks this listener
                // until the redraw finishes.
                Display.getDefault().syncExec(() -> {
                    updateStatus(false);
                });
            }
            else if (pEvent instanceof OnlineEvent && vCachedIsOnline)
            {
                Display.getDefault().syncExec(() -> {
                    updateStatus(true);
                });
            }
        }
    }
}
