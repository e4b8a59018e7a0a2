package com.velnenor.cs.ma3.client.emma.ui.preferences.proxy;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ProxySettingsChangedEvent;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page wrapping ProxySettingsUI; saves only when the UI reports changes and reverts on
 * cancel.
 */
public class ProxyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    private ProxySettingsUI aProxySettingsUI;

    /**
     * Creates a preference page with no title and no image.
     * <p>
     * Use the following methods to complete initialization of this preference page:
     * </p>
     * <ul>
     * <li>{@link PreferencePage#setTitle(String)}</li>
     * <li>{@link PreferencePage#setImageDescriptor(ImageDescriptor)}</li>
     * <li>{@link PreferencePage#setDescription(String)}</li>
     * </ul>
     */
    public ProxyPreferencePage() {
    }


    /**
     * Creates a preference page with the given title and no image.
     *
     * @param pTitle The preference page title. Never <code>null</code>.
     */
    public ProxyPreferencePage(String pTitle) {
        super(pTitle);
    }


    /**
     * Creates a preference page with the given title and image.
     *
     * @param pTitle The preference page title. Never <code>null</code>.
     * @param pImage The preference page title image. Can be <code>null</code>.
     */
    public ProxyPreferencePage(String pTitle, ImageDescriptor pImage) {
        super(pTitle, pImage);
    }


    @Override
    protected Control createContents(Composite pParent) {
        // create composite
        Composite vComposite = new Composite(pParent, SWT.NONE);
        RowLayout vLayout = new RowLayout(SWT.VERTICAL);
        vComposite.setLayout(vLayout);
        GridData vData = new GridData();
        vComposite.setLayoutData(vData);
        // Only OK and Cancel remain, so settings are applied solely through performOk.
        noDefaultAndApplyButton();
        aProxySettingsUI = new ProxySettingsUI(vComposite, false);
        return vComposite;
    }


    @Override
    public boolean performOk() {
        // Check entered values and save them
        if (!aProxySettingsUI.needsSaving()) {
            // Unchanged settings skip saving, the change event and the cache reset.
            return true;
        }

        if (saveSettings() == false) {
            // Returning false keeps the preference dialog open after invalid values.
            return false;
        }

        // Listeners are told only after a successful save.
        sendEvent(new ProxySettingsChangedEvent());

        // reset the connection checker cache
        CommunicationManager vCommunicationManager = getCommunicationManager();
        // Cached online status reflects the old proxy, so it is cleared once the new settings are
        // saved.
        vCommunicationManager.resetOnlineCache();
        return true;
    }

    private void sendEvent(AbstractEvent pEvent) {
        // The service is looked up on each call, so a missing service only skips the event rather
        // than throwing.
        if (getEventService() != null) {
            getEventService().postEvent(pEvent);
        }
    }

    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
    }

    /**
     * Returns false when the entered values are invalid; the finally block restores the cursor and
     * busy state on every exit, including that early return and exceptions.
     */
    private boolean saveSettings() {
        try {
            // Set the busy indicator and wait cursor

            Display.getCurrent().syncExec(() -> {
                aProxySettingsUI.setBusy(true);
                getControl().setCursor(getControl().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
            });

            ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();

            // Unlike HttpProxyDialog, an AUTO current config is stored unchanged as the previous
            // setting.
            vProxyService.setPreviousProxySetting(vProxyService.getCurrentConfig());

            boolean vProxyOk = true;

            // Validates and applies the entered values to the proxy service; false means they were
            // rejected.
            vProxyOk = aProxySettingsUI.applyProxySettings(false);

            if (!vProxyOk) {
                // Display error message for invalid proxy values
                aProxySettingsUI.showInvalidProxyDialog();
                return false;
            }

            // Save proxy settings.
            BusyIndicator.showWhile(getControl().getDisplay(), () -> ProxyServiceFactory.getInstance().getProxyService().save());
        } finally {

            // Reset cursor
            getControl().setCursor(null);

            // Reset busy indicator
            aProxySettingsUI.setBusy(false);
        }
        return true;
    }

    @Override
    public boolean performCancel() {
        // Undoes values applied to the proxy service but not saved.
        aProxySettingsUI.revertProxySettings();
        return super.performCancel();
    }


    private CommunicationManager getCommunicationManager() {
        return LookupServices.getServiceFromBundle(this.getClass(),
            CommunicationManager.class);
    }

    @Override
    public void init(IWorkbench workbench) {
        // Nothing.
    }
}
