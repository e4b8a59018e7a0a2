/*
 * Shows the peer-to-peer status as an icon with a tooltip and lets the user double-click it to
 * switch peer-to-peer on or off. The constructor registers with the controller as a status
 * listener and caches the current status. For the flash tool it returns early, leaving the status
 * null, and that null makes createControl and updateStatus do nothing. Pushed status changes are
 * stored at once and the icon is refreshed later on the display thread. A toggle writes the
 * "P2PEnabled" preference, starts or stops the controller, and reports the outcome on the shared
 * StatusLine.
 */
package com.velnenor.cs.ma3.client.emma.ui.status;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.fc.p2p.P2PController;
import com.velnenor.cs.ma.fc.p2p.P2PControllerFactory;
import com.velnenor.cs.ma.fc.p2p.P2PStatusListener;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.cs.ma3.client.emma.ui.util.ListenerUtil;
import com.velnenor.cs.ma3.client.emma.ui.util.StatusLine;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;

import net.miginfocom.swt.MigLayout;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class P2PStatusContribution implements P2PStatusListener {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Last known status. Null means no status was obtained, which disables the whole contribution.
     */
    private P2PStatus aCurrentStatus;
    private Composite aStatusComposite;
    private Label aStatusImageLabel;


    /**
     * The flash-tool check returns before the listener is added, so such a client never receives
     * status callbacks.
     */
    public P2PStatusContribution() {
        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();

        if (vClientInfo.isFlashTool()) {
            return;
        }

        P2PController vP2PCtrl = P2PControllerFactory.getController();
        vP2PCtrl.addP2PStatusListener(this);
        aCurrentStatus = vP2PCtrl.getStatus();
    }

    /**
     * Runs after injection. When a status exists it initializes the shared StatusLine with the
     * event broker, builds the icon and attaches the double-click handler.
     */
    @PostConstruct
    protected void createControl(Composite pParent, IEventBroker pBroker) {

        if (aCurrentStatus == null) {
            return;
        }

        StatusLine.getInstance().init(pBroker);

        createStatusComposite(pParent);

        MouseAdapter vMouseAdapter = new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent pE) {
                super.mouseDoubleClick(pE);
                toggleP2PStatus();
            }

        };
        // The listener is added recursively so a double-click on the image label, not only on the
        // surrounding composite, toggles the state.
        ListenerUtil.addMouseListenerRecursively(vMouseAdapter, aStatusComposite);
    }

    /**
     * Creates a new composite and an image label to contain the status icon.
     * @param pParent The parent composite.
     */
    private void createStatusComposite(Composite pParent) {
        aStatusComposite = new Composite(pParent, SWT.NONE);
        // Inset of 5 at the top and none on the other sides.
        MigLayout vLayout = new MigLayout("insets 5 0 0 0");
        aStatusComposite.setLayout(vLayout);
        aStatusImageLabel = new Label(aStatusComposite, SWT.NONE);

        // The label must exist before this call, because updateStatus sets its image and tooltip.
        updateStatus(aCurrentStatus);
        aStatusComposite.layout();
    }

    /**
     * Updates the status image to indicate the current P2P status.
     * @param pStatus the P2P status indicates the type of image to show.
     */
    private void updateStatus(P2PStatus pStatus) {
        // The field is checked before pStatus overwrites it, so this only stops updates when no
        // status was obtained at construction.
        if (aCurrentStatus == null) { // if no p2p status could be retrieved
            return;
        }
        aCurrentStatus = pStatus;

        String vImageKey;
        String vToolTip;
        // Each ON_* status picks a dark or light image via GuiUtil.isDarkMode. For example,
        // ON_UPLOADING in dark mode loads "images/16x48-p2p-on-uploading_dark.png". Any other
        // value, including OFF, falls to the last branch.
        if (aCurrentStatus == P2PStatus.ON_NO_TRAFFIC) {
            if (GuiUtil.isDarkMode()) {
                vImageKey = "images/16x48-p2p-on-no-traffic_dark.png";
            } else {
                vImageKey = "images/16x48-p2p-on-no-traffic.png";
            }
            vToolTip = EmmaUIMessages.P2PStatusContribution_OnNoTraffic;
        } else if (aCurrentStatus == P2PStatus.ON_DOWNLOADING) {
            if (GuiUtil.isDarkMode()) {
                vImageKey = "images/16x48-p2p-on-downloading_dark.png";
            } else {
                vImageKey = "images/16x48-p2p-on-downloading.png";
            }
            vToolTip = EmmaUIMessages.P2PStatusContribution_OnDownloading;
        } else if (aCurrentStatus == P2PStatus.ON_UPLOADING) {
            if (GuiUtil.isDarkMode()) {
                vImageKey = "images/16x48-p2p-on-uploading_dark.png";
            } else {
                vImageKey = "images/16x48-p2p-on-uploading.png";
            }
            vToolTip = EmmaUIMessages.P2PStatusContribution_OnUploading;
        } else if (aCurrentStatus == P2PStatus.ON_BOTH_UP_AND_DOWNLOADING) {
            if (GuiUtil.isDarkMode()) {
                vImageKey = "images/16x48-p2p-on-up-downloading_dark.png";
            } else {
                vImageKey = "images/16x48-p2p-on-up-downloading.png";
            }
            vToolTip = EmmaUIMessages.P2PStatusContribution_OnBothDownloadingAndUploading;
        } else {
            // OFF status doesn't require dark/bright version of images
            vImageKey = "images/16x48-p2p-off.png";
            vToolTip = EmmaUIMessages.P2PStatusContribution_Off;
        }

        Image vImage = EmmaImages.getImage(vImageKey);
        aStatusImageLabel.setImage(vImage);
        aStatusImageLabel.setToolTipText(vToolTip);
        // The tooltip is also set on the composite so hovering its padding shows it.
        aStatusComposite.setToolTipText(vToolTip);
        aStatusImageLabel.setToolTipText(vToolTip);
    }

    @Override
    public void p2pStatusChange(final P2PStatus pStatus) {
        if (aCurrentStatus != pStatus) {
            aCurrentStatus = pStatus;

            // status change could come from a non GUI thread
            Display.getDefault().asyncExec(() -> updateStatus(aCurrentStatus));
        }
    }

    /**
     * Does not change aCurrentStatus itself. The icon changes only when the controller reports the
     * new status through p2pStatusChange.
     */
    private void toggleP2PStatus() {
        StatusLine.getInstance().clearMessage();

        // The new state is the opposite of the current one: OFF gives true (enable), and any ON_*
        // value gives false (disable).
        boolean vNewState = aCurrentStatus.equals(P2PStatus.OFF);

        Shell vShell = Display.getDefault().getActiveShell();
        String vDetails = EmmaUIMessages.P2PStatusContribution_EnablingP2P;
        if (vNewState == false) {
            vDetails = EmmaUIMessages.P2PStatusContribution_DisablingP2P;
        }

        IPreferenceStore vStore = Activator.getInstance().getPreferenceStore();
        // The preference is written before start or stop, so it holds the requested state even if
        // starting fails.
        vStore.setValue("P2PEnabled", vNewState);

        P2PController vP2PCtrl = P2PControllerFactory.getController();
        if (vNewState == true) {
            try {
                vP2PCtrl.start();
            } catch (IOException pIOEx) {
                // The message shown comes from the cause of the IOException, or from the
                // exception itself when it has no cause.
                Throwable vIOEx = pIOEx.getCause() != null ? pIOEx.getCause() : pIOEx;
                String vMessage = EmmaUIMessages.P2PStatusContribution_FailedToStart + "\n" + vIOEx.getMessage();
                aLogger.warn(EmmaUIErrorCodes.EC_B1_019, vMessage);
                aLogger.trace(pIOEx);
                // The failure is shown for 5000 ms in the status line and also in a dialog. The
                // return skips the success message below.
                StatusLine.getInstance().setErrorMessage(vMessage, 5000L);
                EmmaMessageDialog.openError(vShell, EmmaUIMessages.P2PStatusContribution_FailedToStart, vMessage);
                return;
            }
        } else {
            vP2PCtrl.stop();
        }

        // Reached only after a successful start or after stop, and shown for 5000 ms.
        StatusLine.getInstance().setInfoMessage(vDetails, 5000L);
    }

    @PreDestroy
    public void dispose() {
        P2PController vP2PCtrl = P2PControllerFactory.getController();
        vP2PCtrl.removeP2PStatusListener(this);
    }

}
