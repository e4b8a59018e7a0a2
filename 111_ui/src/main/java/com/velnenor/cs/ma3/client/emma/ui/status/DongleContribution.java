/*
 * Shows a status-bar icon for the YubiKey JWT token held by the CommunicationManager and keeps it
 * current by polling. createControl builds the composite only for clients that are not the flash
 * tool, and wires a double click to the YubiKey dialog. createStatusComposite then adds the label
 * and a context menu to set or release the token, draws the first state, and starts a timer that
 * re-runs updateStatus on the UI thread every second. dispose stops that timer. The last shown
 * tooltip, image key and issued date are kept in fields so the widgets are only touched when
 * something changed.
 */
package com.velnenor.cs.ma3.client.emma.ui.status;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.IYubiKeyService;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.preferences.DonglesPreferencePage;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.cs.ma3.client.emma.ui.util.ListenerUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.miginfocom.swt.MigLayout;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Class which handles drawing and updating the access token status image in the status bar.
 */
public class DongleContribution
{
    private Composite aComposite;
    private Label aStatusImageLabel;
    private Timer aTimer = null;
    /**
     * Passed to the token's updateStatus, and replaced by the token's current issued date whenever
     * that call returns true.
     */
    private Date aCurrentIssuedDate = null;
    private boolean aForceUpdate = false;
    private String aToolTip;
    private String aImageKey;
    private Menu aMenu;
    
    @PostConstruct
    protected void createControl(Composite pParent)
    {
        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        if(!vClientInfo.isFlashTool())
        {
            createStatusComposite(pParent);
            MouseAdapter vMouseAdapter = new MouseAdapter()
            {
                @Override
                public void mouseDoubleClick(MouseEvent pE)
                {
                    super.mouseDoubleClick(pE);
                    new DonglesPreferencePage().showYubiKeyDialog(new Shell());
                }
            };
            ListenerUtil.addMouseListenerRecursively(vMouseAdapter, aComposite);
        }
    }

    private void createContextMenu()
    {
        MenuManager vMenuMgr = new MenuManager();
        
        IAction vRenewToken = new Action(EmmaUIMessages.DonglesPreferencePage_SetAccessTokenKey, 
            GuiUtil.isDarkMode() ? EmmaImages.getImageDescriptor("images/16x32-token-valid_dark.png")
                                 :EmmaImages.getImageDescriptor("images/16x32-token-valid.png")) 
        {
            @Override
            public void run()
            {
                new DonglesPreferencePage().showYubiKeyDialog(new Shell());
            }
        };
        vMenuMgr.add(vRenewToken);
        
        IAction vReleaseToken = new Action(EmmaUIMessages.DonglesPreferencePage_ReleaseToken, 
            GuiUtil.isDarkMode() ? EmmaImages.getImageDescriptor("images/16x32-token-not-set_dark.png")
                                 :EmmaImages.getImageDescriptor("images/16x32-token-not-set.png")) 
        {
            @Override
            public void run()
            {
                // Replaces the token with an empty one from the YubiKey service. Because
                // updateStatus reads the token from the manager, the icon follows on the next
                // timer tick.
                getCommunicationManager().setJwtToken(getYubiKeyService().createEmptyToken());                
            }
        };
        vMenuMgr.add(vReleaseToken);
        
        // Needs aStatusImageLabel to exist already. The menu is kept in aMenu so that updateStatus
        // can attach it again.
        aMenu = vMenuMgr.createContextMenu(aStatusImageLabel);
        aStatusImageLabel.setMenu(aMenu);
    }

    private void updateStatus()
    {
        String vImageKey = null;
        String vToolTip = null;
        boolean enableContextMenu = false;
        IYubiKeyToken vToken = getCommunicationManager().getJwtToken();
        
        // A true result both forces a redraw and records the token's new issued date for the next
        // comparison.
        aForceUpdate = vToken.updateStatus(aCurrentIssuedDate);
        if(aForceUpdate)
        {
            aCurrentIssuedDate = vToken.getCurrentIssuedDate();
        }
        
        vImageKey = vToken.getImageKey(GuiUtil.isDarkMode()); 
        vToolTip = vToken.getToolTipText();
        enableContextMenu = true;
        
        // Redraws only on a forced update or a changed tooltip or image key. aToolTip starts as
        // null, so the first call always draws.
        if (aForceUpdate || aToolTip == null || !aToolTip.equals(vToolTip) ||
                !Objects.equals(aImageKey, vImageKey))
        {
            // Guards against a timer tick that reaches the UI thread after the label has been
            // disposed.
            if(!aStatusImageLabel.isDisposed())
            {
                Image vImage = EmmaImages.getImage(vImageKey);
                aStatusImageLabel.setImage(vImage);
                aStatusImageLabel.setLayoutData("w 48!");
                aComposite.setToolTipText(vToolTip);
                aStatusImageLabel.setToolTipText(vToolTip);
                aStatusImageLabel.setMenu(enableContextMenu? aMenu : null);
    
                aToolTip = vToolTip;
                aImageKey = vImageKey;
                aComposite.pack();
                aForceUpdate = false;
            }
        }
    }

    private void createStatusComposite(Composite pParent)
    {
        aComposite = new Composite(pParent, SWT.NONE);
        MigLayout vLayout = new MigLayout("insets 5 15 0 0");
        aComposite.setLayout(vLayout);

        aStatusImageLabel = new Label(aComposite, SWT.NONE);
        
        aComposite.layout();
        createContextMenu();
        
        // Draws the initial state right away instead of waiting a second for the first tick.
        updateStatus();

        // Create timer to update the status of the token every second
        TimerTask vTask = new TimerTask() {
          @Override
          public void run()
          {
            // TimerTask runs on the timer thread, so the update is handed to the SWT display
            // thread with syncExec, which blocks the timer until the widgets are updated.
            Display.getDefault().syncExec(() -> {
                updateStatus();
            });
          }
        };
        aTimer = new Timer("Timer");
        // The first run comes after 1000 ms, then every 1000 ms.
        aTimer.schedule(vTask, 1000, 1000);
    }

    @PreDestroy
    public void dispose()
    {
        // aTimer stays null for flash tool clients, where no composite is built.
        if (aTimer != null)
        {
            aTimer.cancel();
        }
    }
    
    private CommunicationManager getCommunicationManager()
    {
        return LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class);
    }
    
    private IYubiKeyService getYubiKeyService() 
    {
        return LookupServices.getServiceFromBundle(getClass(), IYubiKeyService.class);
    }
}
