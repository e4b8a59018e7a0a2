/*
 * Keeps the connector table's selection in step with model changes. As a selection listener it
 * remembers the connector row the user last picked. As a model listener it moves the selection to
 * the connector whose device unit session was just added, unless the remembered connector needs
 * attention, and it clears the selection when a connector is removed. Selection changes are posted
 * with asyncExec, so they run on the display's UI thread whichever thread sends the model event.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateListener;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdatedEvent;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Class that automatically selects a connector when a new device unit session
 * is added to it, unless the connector selected by the user needs attention.
 * The selection is cleared when a connector is removed.
 * 
 */
class ConnectorAutoSelector implements SelectionListener, ModelUpdateListener {

    /**
     * Last connector selected through a selection event, or null when the last event carried no
     * connector; it keeps auto-selection from moving away from a connector that needs attention.
     */
    private ConnectorSocketModel aSelectedConnSocket;

    private final TableViewer aConnectorViewer;

    private final Control aControl;

    /**
     * Constructor.
     * 
     * @param pTableViewer the viewer showing the connectors
     */
    ConnectorAutoSelector(TableViewer pTableViewer) {
        aConnectorViewer = pTableViewer;
        aControl = aConnectorViewer.getControl();
    }

    @Override
    public void modelUpdated(ModelUpdatedEvent pUpdatedEvent) {
        if (pUpdatedEvent.isOfType(ModelUpdatedEvent.UpdateType.OBJECT_ADDED, DeviceUnitSessionModel.class)) {
            // Example: the user has selected connector A, which needs attention, and a session is
            // added under connector B; nothing changes and A stays selected.
            if (aSelectedConnSocket == null || !ModelUtil.isAttentionNeeded(aSelectedConnSocket)) {
                ConnectorSocketModel vParentSocketConnector = pUpdatedEvent.getParentSocketConnector();
                // An event with no parent connector leaves the selection as it is.
                if (vParentSocketConnector != null) {
                    setViewerSelection(vParentSocketConnector);
                }
            }
        } else if (pUpdatedEvent.isOfType(ModelUpdatedEvent.UpdateType.OBJECT_REMOVED, ConnectorSocketModel.class)) {
            setViewerSelection(null);
        }
    }

    private void setViewerSelection(final ConnectorSocketModel pConnectorSocket) {
        // This runs later on the UI thread, so the control may have been disposed in the meantime;
        // hence the check.
        aControl.getDisplay().asyncExec(() -> {
            if (aControl.isDisposed()) {
                return;
            }
            // Focus moves to the table before selecting, and the true reveal flag scrolls the
            // selected row into view.
            aControl.setFocus();
            if (pConnectorSocket != null) {
                aConnectorViewer.setSelection(new StructuredSelection(pConnectorSocket), true);
            } else {
                aConnectorViewer.setSelection(new StructuredSelection(), true);
            }
        });
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent pSelectionEvent) {
        // A default selection, such as a double-click, is handled exactly like a normal selection.
        widgetSelected(pSelectionEvent);
    }

    @Override
    public void widgetSelected(SelectionEvent pSelectionEvent) {
        Widget vItem = pSelectionEvent.item;
        // When the event has no item, or the item's data is not a connector, the remembered
        // connector is reset to null.
        if (vItem != null && vItem.getData() instanceof ConnectorSocketModel) {
            aSelectedConnSocket = (ConnectorSocketModel) vItem.getData();
        } else {
            aSelectedConnSocket = null;
        }
    }

}
