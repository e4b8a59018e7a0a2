package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * This is the sorter for the table viewer containing list representations of {@link ServiceListItem}'s. This is
 * handling both the primary and the secondary sort.
 */
class ServiceSorter extends ViewerComparator
{

    /**
     * Head of a singly linked chain of comparators; each comparator passes ties on to the next one
     * as a secondary sort.
     */
    private ServiceListItemComparator aFirstComparator;

    /**
     * Makes the given column the primary sort column. A comparator already existing for the column is
     * moved to the front of the chain of comparators; the previous comparators follow as secondary
     * sort orders.
     *
     * @param pColumn the column to set sort on
     * @param pDirection the direction to set sort order to
     */
    void setPrimarySortOrder(final int pColumn, final int pDirection)
    {
        if (aFirstComparator == null)
        {
            final ServiceListItemComparator vComparator =
                new ServiceListItemComparator(pColumn);
            vComparator.setSortOrder(pDirection);
            aFirstComparator = vComparator;
        }
        else if (aFirstComparator.getColumn() == pColumn)
        {
            // same column maintained
            aFirstComparator.setSortOrder(pDirection);
        }
        else
        {
            ServiceListItemComparator vComparator = removeComparatorFromLinkedList(pColumn);

            if (vComparator == null)
            {
                vComparator = new ServiceListItemComparator(pColumn);
            }
            vComparator.setSortOrder(pDirection);
            // The old chain, with this column unlinked from it, becomes the secondary order behind
            // the new primary column.
            vComparator.setNextComparator(aFirstComparator);
            aFirstComparator = vComparator;
        }
    }

    /**
     * Finds the given column in the linked array of comparators, removes it from the list and
     * returns a reference to it
     *
     * @param pColumn the column to find
     * @return the found comparator if found, else null
     */
    private ServiceListItemComparator removeComparatorFromLinkedList(final int pColumn)
    {
        // The search starts after the head, since a head matching the column is handled by the
        // caller.
        ServiceListItemComparator vComparator = aFirstComparator.getNextComparator();
        ServiceListItemComparator vOneBehindComparator = aFirstComparator;

        while (vComparator != null && vComparator.getColumn() != pColumn)
        {
            vOneBehindComparator = vComparator;
            vComparator = vComparator.getNextComparator();
        }

        if (vComparator != null && vComparator.getColumn() == pColumn)
        {
            // set the linking again after the found one is removed
            vOneBehindComparator.setNextComparator(vComparator.getNextComparator());
            return vComparator;
        }
        return null;
    }

    @Override
    public int compare(final Viewer pViewer, final Object pObj1, final Object pObj2)
    {
        if (aFirstComparator != null)
        {
            // Every element is cast to ServiceListItem, so any other element type in the viewer
            // throws ClassCastException.
            return aFirstComparator.compare((ServiceListItem)pObj1, (ServiceListItem)pObj2);
        }
        return 0;
    }
}
