/*
 * Compares Model rows by name, ignoring case, with a direction that setColumn switches the same
 * way as in ProductTableComparator. The direction is applied after the switch, so an unknown
 * column still yields 0.
 */
package com.velnenor.cs.ma3.client.emma.ui.productinfo;

import com.velnenor.cs.ma.client.api.product.Model;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Table's column sorter.
 * 
 */

class ProductTableSorter extends ViewerComparator {

    private static final int ASCENDING = 0;

    private int aCurrentColumnIndex;

    private static final int DESCENDING = 1;

    private int aDirection = ASCENDING;

    public ProductTableSorter() {
        this.aCurrentColumnIndex = 0;
        this.aDirection = ASCENDING;
    }

    /**
     * Example: the column starts at 0 ascending; setColumn(0) switches to descending, and
     * setColumn(2) moves to column 2 and sets descending.
     */
    public void setColumn(int pColumnIndex) {
        if (pColumnIndex == this.aCurrentColumnIndex) {
            // Same column as last sort; toggle the direction
            aDirection = 1 - aDirection;
        } else {
            // New column; do a descending sort
            aCurrentColumnIndex = pColumnIndex;
            aDirection = DESCENDING;
        }
    }

    @Override
    public int compare(Viewer pViewer, Object pFirst, Object pSecond) {

        Model vFirstModel = (Model) pFirst;
        Model vSecondModel = (Model) pSecond;
        int vResult = 0;
        switch (this.aCurrentColumnIndex) {
            case 0:
                vResult =
                        vFirstModel.getName().getValue()
                                .compareToIgnoreCase(vSecondModel.getName().getValue());
                break;
            default:
                break;
        }
        // Negating the result reverses the order; a result of 0 stays 0, so equal names keep equal
        // rank.
        if (aDirection == DESCENDING) {
            vResult = -vResult;
        }
        return vResult;
    }
}
