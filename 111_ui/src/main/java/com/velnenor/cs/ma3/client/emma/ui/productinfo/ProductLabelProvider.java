/*
 * Supplies the text for the single table column: column 0 shows the model's name, and no column
 * gets an image. Any other column index throws a RuntimeException, so adding a column needs a new
 * case here.
 */
package com.velnenor.cs.ma3.client.emma.ui.productinfo;

import com.velnenor.cs.ma.client.api.product.Model;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Basic provider for the Model objects.
 */
class ProductLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object pElement, int pColumnIndex) {
        return null;
    }

    @Override
    public String getColumnText(Object pElement, int pColumnIndex) {
        Model vModel = (Model) pElement;
        switch (pColumnIndex) {
            case 0:
                return vModel.getName().getValue();
            default:
                throw new RuntimeException("Invalid column requested.");
        }
    }

}
