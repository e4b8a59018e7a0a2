package com.velnenor.cs.ma3.client.emma.ui.productinfo;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Simple content provider that converts the input list of {@link ProductAndModel}s into an array.
 */
class ProductContentProvider implements IStructuredContentProvider
{

    @Override
    public Object[] getElements(final Object pInputElement)
    {
        // The input must be a List; any other input fails with a ClassCastException, and an empty
        // list gives an empty table.
        List<?> vList = (List<?>)pInputElement;
        return vList.toArray();
    }

    @Override
    public void dispose()
    {
        // nothing to do
    }

    @Override
    public void inputChanged(final Viewer pViewer, final Object pOldInput, final Object pNewInput)
    {
        // nothing to do

    }

}
