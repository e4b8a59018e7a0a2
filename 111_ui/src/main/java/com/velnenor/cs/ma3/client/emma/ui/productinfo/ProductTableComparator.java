/*
 * Orders Model rows by name for the table viewer, with a direction that setColumn switches. Column
 * 0 compares names with case-sensitive String.compareTo and negates the result when descending;
 * any other column index makes every pair compare equal.
 */
package com.velnenor.cs.ma3.client.emma.ui.productinfo;

import com.velnenor.cs.ma.client.api.product.Model;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * <p>
 * Table's column sorter.
 * </p>
 * 
 */
public class ProductTableComparator extends ViewerComparator {

    private int aPropertyIndex;
    private static final int ASCENDING = 0;
    private static final int DESCENDING = 1;

    private int aDirection = ASCENDING;

    public ProductTableComparator() {
        aPropertyIndex = 0;
        aDirection = ASCENDING;
    }

    public int getDirection() {
        // Maps the internal flag to SWT constants: DESCENDING gives SWT.DOWN, anything else gives
        // SWT.UP.
        return 1 == aDirection ? SWT.DOWN : SWT.UP;
    }

    /**
     * Example: starting on column 0 ascending, setColumn(0) switches to descending and a second
     * call switches back; setColumn(1) moves to column 1 and sets descending.
     */
    public void setColumn(int column) {
        if (column == aPropertyIndex) {
            // Same column as last sort; toggle the direction
            aDirection = 1 - aDirection;
        } else {
            // New column; do a descending sort
            aPropertyIndex = column;
            aDirection = DESCENDING;
        }
    }

    @Override
    public int compare(Viewer pViewer, Object pE1, Object pE2) {

        Model vFistModel = (Model) pE1;
        Model vSecondModel = (Model) pE2;
        int vReturn = 0;
        switch (aPropertyIndex) { // Modify when adding more columns
            case 0: // Name
                vReturn = vFistModel.getName().getValue().compareTo(vSecondModel.getName().getValue());
                vReturn = checkDirection(vReturn);
                break;
            default:
                // Returns 0 before checkDirection, so the direction has no effect for an unknown
                // column.
                return 0;
        }
        return vReturn;
    }

    private int checkDirection(int pReturn) {
        if (aDirection == DESCENDING) {
            return -pReturn;
        }
        return pReturn;
    }
}
