/*
 * Feeds a table viewer by turning its input, which must be a collection of Model objects, into an
 * array of rows; dispose and inputChanged do nothing because no state is kept here.
 */
package com.velnenor.cs.ma3.client.emma.ui.productinfo;

import com.velnenor.cs.ma.client.api.product.Model;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the Model products.
 */
public class ModelContentProvider implements IStructuredContentProvider {

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer pViewer, Object pOldInput, Object pNewInput) {
    }

    @Override
    public Object[] getElements(Object pInputElement) {
        Collection<Model> vModelsCollection = (Collection<Model>) pInputElement;
        return vModelsCollection.toArray();
    }
}
