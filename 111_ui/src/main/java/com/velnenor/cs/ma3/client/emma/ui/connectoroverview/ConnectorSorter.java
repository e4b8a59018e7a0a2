package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUtil;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Helper class for sorting the data in the connector table.
 */
class ConnectorSorter extends ViewerComparator {
    /**
     * Column index drives compare(): 0 sorts by socket type, 1 by socket name, 2 by connected
     * device model, any other value by session state.
     */
    private int aColumn;
    /**
     * Default sort direction.
     */
    private int aDirection = SWT.DOWN;

    /**
     * Constructor for 'ConnectorSorter' class.
     *
     * @param pColumn
     *            Column number.
     * @param pDirection
     *            Direction of sort.
     */
    ConnectorSorter(final int pColumn, final int pDirection) {
        this.aColumn = pColumn;
        this.aDirection = pDirection;
    }

    /**
     * Getter method for 'Column'.
     *
     * @return Column.
     */
    public int getColumn() {
        return this.aColumn;
    }

    /**
     * Setter method for 'Direction'.
     *
     * @param pDirection
     *            Sets the direction of the sort. Either SWT.UP or SWT.DOWN.
     */
    public void setDirection(final int pDirection) {
        this.aDirection = pDirection;
    }

    /**
     * Getter method for 'Direction'.
     *
     * @return The direction of the sort. Either SWT.UP or SWT.DOWN.
     */
    public int getDirection() {
        return this.aDirection;
    }

    @Override
    public int compare(final Viewer pViewer, final Object pObj1, final Object pObj2) {
        int vReturnValue = 0;
        final ConnectorSocketModel vConnSocket1 = (ConnectorSocketModel) pObj1;
        final ConnectorSocketModel vConnSocket2 = (ConnectorSocketModel) pObj2;

        if (this.aColumn == 0) {
            // Sort using the connector socket type.
            final String vConnSocket1Name = ModelUtil.getConnectorSocketTypeName(vConnSocket1);
            final String vConnsocket2Name = ModelUtil.getConnectorSocketTypeName(vConnSocket2);
            // Type names compare case-sensitively, unlike names and models, so upper-case names
            // sort before lower-case ones.
            vReturnValue = vConnSocket1Name.compareTo(vConnsocket2Name);
        } else if (this.aColumn == 1) {
            // Sort using the connector socket name.
            vReturnValue = vConnSocket1.getName().compareToIgnoreCase(vConnSocket2.getName());
        } else {
            DeviceUnitModel vDevice1;
            DeviceUnitModel vDevice2;

            // Get the two compared connected devices.
            vDevice1 = vConnSocket1.getConnectedDevice();
            vDevice2 = vConnSocket2.getConnectedDevice();

            if (this.aColumn == 2) {
                // Sort using the device model.
                vReturnValue = compareModel(vDevice1, vDevice2);
            } else {
                // Sort using the connector socket status.
                DeviceUnitSessionModel vSession1;
                DeviceUnitSessionModel vSession2;

                // Get the two compared service executions.
                vSession1 = vConnSocket1.getServiceExecution();
                vSession2 = vConnSocket2.getServiceExecution();

                vReturnValue = compareStatus(vSession1, vSession2);
            }
        }

        // SWT.DOWN negates the result, so the default direction gives descending order; any other
        // value, including SWT.UP, keeps ascending order.
        if (this.aDirection == SWT.DOWN) {
            vReturnValue = -vReturnValue;
        }
        return vReturnValue;
    }

    /**
     * Compare the device model for sorting.
     *
     * @param pDevice1
     *            Model1.
     * @param pDevice2
     *            Model2.
     * @return Sort index.
     */
    protected int compareModel(final DeviceUnitModel pDevice1, final DeviceUnitModel pDevice2) {
        // A socket with no connected device sorts before one with a device in ascending order.
        if (pDevice1 == null && pDevice2 == null) {
            return 0;
        } else if (pDevice2 == null) {
            return 1;
        } else if (pDevice1 == null) {
            return -1;
        }

        // Assumes both devices return a non-null model string.
        return pDevice1.getModel().compareToIgnoreCase(pDevice2.getModel());
    }

    /**
     * Compare the status for sorting.
     *
     * @param pSession1
     *            Execution1.
     * @param pSession2
     *            Execution2.
     * @return Sort index.
     */
    protected int compareStatus(final DeviceUnitSessionModel pSession1,
            final DeviceUnitSessionModel pSession2) {

        // A socket with no service execution sorts before one with an execution in ascending
        // order.
        if (pSession1 == null && pSession2 == null) {
            return 0;
        } else if (pSession2 == null) {
            return 1;
        } else if (pSession1 == null) {
            return -1;
        }

        // State values compare by their natural ordering, so the sort follows the declaration
        // order of the states.
        return pSession1.getState().compareTo(pSession2.getState());
    }
}
