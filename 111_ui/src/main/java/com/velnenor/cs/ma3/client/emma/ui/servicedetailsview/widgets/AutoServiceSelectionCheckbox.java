/*
 * Shows a hidden-by-default checkbox that reflects and toggles the enabled flag of a connector's
 * automatic service selection config. displayConfig must run first: it stores the connector, its
 * config and an optional service and sales item, and shows the box only when the config already
 * holds an auto service. Toggling copies the new flag to the config and to the configs of
 * companion sockets found through ModelHandler. When a service was passed in, checking writes that
 * service's details into the config and unchecking clears it. Every toggle after displayConfig
 * ends with an update notification for the connector.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets;

import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.AutoServiceSelectionConfig;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateHandler;
import com.velnenor.cs.ma3.client.emma.ui.util.MultilineCheckbox;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * A checkbox for the automatic service selection.
 */
public class AutoServiceSelectionCheckbox extends MultilineCheckbox {

    /**
     * Set only by displayConfig; aConfig comes from aConnector, so once aConfig is non-null
     * aConnector is too, which the listener relies on after its null check.
     */
    private ConnectorSocketModel aConnector;
    private AutoServiceSelectionConfig aConfig;

    /**
     * Stays null after the one-argument displayConfig, so toggling then only flips the enabled
     * flag and leaves the stored service untouched.
     */
    private EssService aNewService;
    private SalesItem aNewSalesItem;

    /**
     * Constructor.
     *
     * @param pParent
     *            the parent composite
     */
    public AutoServiceSelectionCheckbox(Composite pParent) {
        // Starts with an empty label; updateText fills it in once there is an auto service to
        // describe.
        super(pParent, "");
        setVisible(false);
        addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pE) {
                // Clicks before the first displayConfig call are ignored, because no connector is
                // known yet.
                if (aConfig == null) {
                    return;
                }
                boolean vEnable = isSelected();
                aConfig.setEnabled(vEnable);
                // Companion sockets get the same enabled flag, so linked locations stay in step;
                // ids that ModelHandler cannot resolve are skipped.
                List<String> vCompanionLocationIds = aConnector.getSocket().getCompanionLocationIds();
                vCompanionLocationIds.forEach(pCompanionLocationId -> {
                    ConnectorSocketModel vConnectorSocket = ModelHandler.getInstance().getConnectorSocket(pCompanionLocationId);
                    if (vConnectorSocket != null) {
                        vConnectorSocket.getAutoServiceSelectionConfig().setEnabled(vEnable);
                    }
                });
                if (null != aNewService) {
                    if (vEnable) {
                        // Track link and meta service key are read only for remote software
                        // services; remote product services supply just the release state, and any
                        // other service type passes all three as null.
                        Link vTrackLink = null;
                        ReleaseState vReleaseState = null;
                        String vMetaServiceKey = null;
                        if (aNewService instanceof RemoteSoftwareEssService) {
                            RemoteSoftwareEssService vNewService = (RemoteSoftwareEssService) aNewService;
                            vTrackLink = vNewService.getTrackLink();
                            vReleaseState = vNewService.getReleaseState();
                            vMetaServiceKey = vNewService.getMetaServiceKey();
                        } else if (aNewService instanceof RemoteProductEssService) {
                            RemoteProductEssService vNewService = (RemoteProductEssService) aNewService;
                            vReleaseState = vNewService.getReleaseState();
                        }
                        aConfig.setServiceAndSalesItem(aNewService.getId(), aNewService.getName(), aNewSalesItem, vTrackLink, vReleaseState,
                                vMetaServiceKey);
                    } else {
                        // Clearing happens only when a service was supplied; otherwise unchecking
                        // keeps the stored service and only disables it.
                        aConfig.clear();
                    }
                }
                // The connector is passed as both arguments of notifyUpdated, and this runs
                // whether or not a service was supplied.
                ModelUpdateHandler vUpdateHandler = ModelHandler.getInstance().getUpdateHandler();
                vUpdateHandler.notifyUpdated(aConnector, aConnector);
            }
        });
    }

    /**
     * Displays the config for the given connector.
     *
     * @param pConnector
     *            The {@linkplain ConnectorSocketModel} to use.
     */
    public void displayConfig(ConnectorSocketModel pConnector) {
        // Null service and sales item mean toggling never rewrites or clears the stored service.
        displayConfig(pConnector, null, null);
    }

    /**
     * Displays the config for the given connector.
     *
     * @param pConnector
     *            The {@linkplain ConnectorSocketModel} to use.
     * @param pNewService
     *            The {@link EssService} to use when forcing an auto start.
     * @param pNewSalesItem
     *            The {@link SalesItem} to use when forcing an auto start.
     */
    public void displayConfig(ConnectorSocketModel pConnector, EssService pNewService, SalesItem pNewSalesItem) {
        aConnector = pConnector;
        // pConnector must not be null, since its config is read straight away.
        aConfig = aConnector.getAutoServiceSelectionConfig();
        aNewService = pNewService;
        aNewSalesItem = pNewSalesItem;

        // The label shows the service name and sales item already stored in the config, not
        // pNewService, so a newly passed service appears only after a checked toggle has written
        // it in.
        if (aConfig.hasAutoService()) {
            setSelection(aConfig.isEnabled());
            updateText(aConnector.getName(), aConfig.getServiceName(), aConfig.getSalesItem());
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    private void updateText(String pConnectorName, String pServiceName, SalesItem pSalesItem) {
        String vServiceInfo;
        if (pSalesItem != null) {
            // For example, service name "Update" with a sales item whose toString gives "X"
            // becomes "Update (X)"; without a sales item it is just "Update".
            vServiceInfo = pServiceName + " (" + pSalesItem.toString() + ")";
        } else {
            vServiceInfo = pServiceName;
        }

        // The service info fills placeholder 0 and the connector name fills placeholder 1 of the
        // message pattern.
        setText(MessageFormat.format(EmmaUIMessages.AutoServiceSelectionCheckbox_AutoRunTheService, vServiceInfo, pConnectorName));
    }
}
