/*
 * Holds shared static instances of the free-text history and the local service filter. They start
 * empty; load replaces both with instances read from an IMemento, and save writes both into one
 * root memento. References obtained before load keep pointing to the old instances.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist.filter;

import org.eclipse.ui.IMemento;

public class StoredFilterAccess
{
    private static FreeTextFilterHistory aFreeTextFilterHistory = new FreeTextFilterHistory(null);
    private static LocalServiceFilter aLocalServiceFilter = new LocalServiceFilter(null);

    public static void load(IMemento pRootMemento)
    {
        aFreeTextFilterHistory = new FreeTextFilterHistory(pRootMemento);
        aLocalServiceFilter = new LocalServiceFilter(pRootMemento);
    }

    public static void save(IMemento pRootMemento)
    {
        aFreeTextFilterHistory.save(pRootMemento);
        aLocalServiceFilter.save(pRootMemento);
    }

    public static FreeTextFilterHistory getFreeTextFilterHistory()
    {
        return aFreeTextFilterHistory;
    }

    public static LocalServiceFilter getLocalServiceFilter()
    {
        return aLocalServiceFilter;
    }
}
