/*
 * Shows a modal dialog that hosts a ProxySettingsUI for editing the HTTP proxy. OK records the
 * current proxy config as the previous one, applies the entered values, and keeps the dialog open
 * with an error if they are invalid. Otherwise it saves them, clears the cached online state and
 * closes. Cancel, and a close event on the shell, revert the edits. hideAutoConfig only takes
 * effect if it is called before the dialog area is built.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences.proxy;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ProxyAuthShownEvent;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;

import net.miginfocom.swt.MigLayout;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class HttpProxyDialog extends EmmaDialog {

    private ProxySettingsUI aProxySettingsUI;
    /**
     * Read only in createDialogArea when the ProxySettingsUI is built, so changing it afterwards
     * does not alter the shown UI.
     */
    private boolean aHideAutoConfig;

    public HttpProxyDialog(final Shell pParentShell) {
        super(pParentShell, EmmaUIMessages.HttpProxyDialog_Configuration);
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite topComposite = (Composite)super.createDialogArea(pParent);
        Composite vMainComposite = new Composite(topComposite, SWT.NONE);
        vMainComposite.setLayout(new GridLayout(1, false));

        aProxySettingsUI = new ProxySettingsUI(vMainComposite, aHideAutoConfig);
        createStatusLabel(topComposite);
        // Reverts the edits when the shell gets a close event, such as from the window's close
        // control, which does not go through cancelPressed.
        getShell().addListener(SWT.Close, event -> aProxySettingsUI.revertProxySettings());
        if (GuiUtil.isDarkMode()) {
            pParent.setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND")); //$NON-NLS-1$
            pParent.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND")); //$NON-NLS-1$
        }
        return vMainComposite;
    }

    private static void createStatusLabel(Composite pParent) {
        Composite vStatusComposite = new Composite(pParent, SWT.NONE);
        vStatusComposite.setLayout(new MigLayout("fillx")); //$NON-NLS-1$
    }

    @Override
    protected void createButtonsForButtonBar(Composite pParent) {
        createButton(pParent, IDialogConstants.OK_ID, EmmaUIMessages.HttpProxyDialog_Ok, true);
        createButton(pParent, IDialogConstants.CANCEL_ID, EmmaUIMessages.HttpProxyDialog_Cancel, false);
        // The button bar's parent is coloured too, so the strip around the buttons matches the
        // dark background.
        if (GuiUtil.isDarkMode()) {
            pParent.getParent().setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND")); //$NON-NLS-1$
            pParent.setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND")); //$NON-NLS-1$
        }
    }

    @Override
    protected void okPressed() {
        // Posted before validation, so the event is sent even when the values turn out invalid and
        // the dialog stays open.
        getEventService().postEvent(new ProxyAuthShownEvent(true));
        boolean vHttpOk = true;

        ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();

        // Determine the previous proxy config.
        if (ProxyService.ProxyConfigType.CONFIG_AUTO.equals(vProxyService.getCurrentConfig())) {
            // With auto config the previous proxy setting is stored as direct.
            vProxyService.setPreviousProxySetting(ProxyService.ProxyConfigType.CONFIG_DIRECT);
        } else {
            // Any config other than auto is kept as the previous setting unchanged.
            vProxyService.setPreviousProxySetting(vProxyService.getCurrentConfig());
        }

        vHttpOk = aProxySettingsUI.applyProxySettings(false);

        // On invalid input the method returns before super.okPressed, so the dialog stays open for
        // correction and nothing is saved.
        if (!vHttpOk) {
            aProxySettingsUI.showInvalidProxyDialog();
            return;
        }
        // Saving happens only after the entered values were applied without error.
        ProxyServiceFactory.getInstance().getProxyService().save();
        // reset the connection checker cache
        CommunicationManager vCommunicationManager = getCommunicationManager();
        // Clears the cached online result so the next connectivity check uses the new proxy.
        vCommunicationManager.resetOnlineCache();

        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        getEventService().postEvent(new ProxyAuthShownEvent(false));
        // Undoes the edits before the dialog closes with the cancel return code.
        aProxySettingsUI.revertProxySettings();
        super.cancelPressed();
    }

    private CommunicationManager getCommunicationManager() {
        return LookupServices.getServiceFromBundle(this.getClass(),CommunicationManager.class);
    }

    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
    }

    /**
     * Hide the AUTO configuration.
     */
    public void hideAutoConfig() {
        // Call before the dialog is opened, since the flag is read when the dialog area is
        // created.
        aHideAutoConfig = true;
    }
}
