/*
 * Supplies the rows of the connector viewer by asking a ModelHandler input for its connectors; it
 * keeps no state of its own.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content provider for all connectors shown in the connector viewer.
 * 
 */
class ConnectorContentProvider implements IStructuredContentProvider {

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public Object[] getElements(Object pInputElement) {
        if (pInputElement instanceof ModelHandler) {
            return ((ModelHandler) pInputElement).getConnectors();
        }
        // Any input that is not a ModelHandler, null included, gives an empty table instead of an
        // error.
        return new Object[0];
    }

    /**
     * Nothing to do on input change or disposal, because no listeners or resources are held.
     */
    @Override
    public void inputChanged(Viewer pViewer, Object pOldInput, Object pNewInput) {
    }

    @Override
    public void dispose() {
    }

}
