/*
 * Orders service list rows by one table column and can hand ties to a chained comparator for a
 * secondary column. compare takes the raw column result from compareColumnValue and negates it
 * when the direction is SWT.DOWN. Only when that result is zero does it ask the next comparator,
 * which applies its own column and direction. Direction counts as ascending until setSortOrder is
 * called with SWT.DOWN.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import java.util.Comparator;

import org.eclipse.swt.SWT;

/**
 * A comparator that sorts rows on a specified column.
 */
class ServiceListItemComparator implements Comparator<ServiceListItem> {

    private int aColumn;

    /**
     * Becomes SWT.UP or SWT.DOWN once setSortOrder runs; the initial zero acts as ascending
     * because only SWT.DOWN flips results.
     */
    private int aDirection;

    /**
     * Consulted only on ties, so a chain of name then domain sorts rows with equal names by
     * domain.
     */
    private ServiceListItemComparator aNextComparator;

    ServiceListItemComparator(int pColumn) {
        aColumn = pColumn;
    }

    public int getColumn() {
        return aColumn;
    }

    public void setSortOrder(int pSortOrder) {
        // Any value other than SWT.DOWN, SWT.NONE included, is stored as ascending.
        if (pSortOrder == SWT.DOWN) {
            aDirection = SWT.DOWN;
        } else {
            aDirection = SWT.UP;
        }
    }

    public ServiceListItemComparator getNextComparator() {
        return aNextComparator;
    }

    public void setNextComparator(ServiceListItemComparator pNextComparator) {
        aNextComparator = pNextComparator;
    }

    /**
     * Column indices match the label provider: 0 check-box, 1 name, 2 sales items, 3 Android
     * version, 4 models, 5 type, 6 domain, 7 synchronization, 8 script id; an unknown index makes
     * every pair equal.
     */
    static int compareColumnValue(int pColumnIndex, ServiceListItem pItem1, ServiceListItem pItem2) {
        String vStr1 = null;
        String vStr2 = null;
        switch (pColumnIndex) {
            case 0: // Check-box
                // This is the only place where we need to sort on boolean instead of string
                if (pItem1.isSelected()) {
                    // In ascending order, selected rows come before unselected ones.
                    return pItem2.isSelected() ? 0 : -1;
                }
                return pItem2.isSelected() ? 1 : 0;
            case 1:
                vStr1 = pItem1.getServiceName();
                vStr2 = pItem2.getServiceName();
                break;
            case 2:
                vStr1 = pItem1.getSalesItems();
                vStr2 = pItem2.getSalesItems();
                break;
            case 3:
                vStr1 = pItem1.getAndroidVersion();
                vStr2 = pItem2.getAndroidVersion();
                break;
            case 4:
                vStr1 = pItem1.getModels();
                vStr2 = pItem2.getModels();
                break;
            case 5:
                vStr1 = pItem1.getServiceType();
                vStr2 = pItem2.getServiceType();
                break;
            case 6:
                vStr1 = pItem1.getDomain();
                vStr2 = pItem2.getDomain();
                break;
            case 7:
                vStr1 = pItem1.getSynchronizationStatus();
                vStr2 = pItem2.getSynchronizationStatus();
                break;
            case 8:
                vStr1 = pItem1.getScriptId();
                vStr2 = pItem2.getScriptId();
                break;
            default:
                return 0;
        }

        // A null value sorts after a non-null one. Two nulls compare as equal, and the result is
        // flipped along with everything else in descending order.
        if (vStr1 == null || vStr2 == null) {
            if (vStr1 == vStr2) {
                return 0;
            }
            return vStr1 == null ? 1 : -1;
        }

        // Case is ignored, so "abc" and "ABC" tie and fall through to the next comparator.
        return vStr1.compareToIgnoreCase(vStr2);
    }

    @Override
    public int compare(ServiceListItem pItem1, ServiceListItem pItem2) {

        int vReturnValue = compareColumnValue(aColumn, pItem1, pItem2);

        vReturnValue = considerCurrentSortOrder(vReturnValue);
        vReturnValue = sortByNextComparator(vReturnValue, pItem1, pItem2);

        return vReturnValue;
    }

    private int considerCurrentSortOrder(int pCompareResult) {
        if (aDirection == SWT.DOWN) {
            // Negation leaves zero unchanged, so ties still reach the next comparator after the
            // flip.
            return pCompareResult * -1;
        }
        return pCompareResult;
    }

    private int sortByNextComparator(int pCompareResult, ServiceListItem pItem1,
            ServiceListItem pItem2) {

        if (pCompareResult == 0 && aNextComparator != null) {
            // The next comparator's result is returned as it is, so this comparator's direction
            // does not affect the tiebreak.
            return aNextComparator.compare(pItem1, pItem2);
        }

        return pCompareResult;
    }
}
