package com.velnenor.cs.ma3.client.emma.ui.servicelist.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IMemento;

public class FreeTextFilterHistory
{
    protected static final String CONFIG = "freeTextFilterHistory";
    protected static final String FILTER = "filter";

    private static final int MAX_ENTRIES = 10;

    private final List<String> aFilterHistoryList = new ArrayList<>();

    /**
     * A null memento, or one without the history child, gives an empty history; entries are read
     * back in the order they were saved, newest first.
     */
    FreeTextFilterHistory(IMemento pRootMemento)
    {
        if (pRootMemento != null)
        {
            IMemento vChild = pRootMemento.getChild(CONFIG);
            if (vChild != null)
            {
                IMemento[] vEntries = vChild.getChildren(FILTER);
                for (IMemento vEntry: vEntries)
                {
                    String vTextData = vEntry.getTextData();
                    aFilterHistoryList.add(vTextData);
                }
            }
        }
    }

    synchronized void save(IMemento pRootMemento)
    {
        IMemento vHistoryMemento = pRootMemento.createChild(CONFIG);
        for (String vSearchEntry: aFilterHistoryList)
        {
            IMemento vEntryMemento = vHistoryMemento.createChild(FILTER);
            vEntryMemento.putTextData(vSearchEntry);
        }
    }

    /**
     * @return {@code List} of {@code String}, never {@code null} but sometimes empty. The history can not be
     *         modify by using this list.
     */
    public synchronized List<String> getAll()
    {
        return Collections.unmodifiableList(aFilterHistoryList);
    }

    /**
     * Add a new filter text to the history. If the filter text already exist in a list, then the filter text will be
     * moved to a head of list.
     * 
     * @param pFilter
     *            the string which contain filter text
     */
    public synchronized void add(String pFilter)
    {
        // Blank or whitespace-only text is never recorded, but non-blank text is stored as given,
        // untrimmed.
        if (!pFilter.trim().isEmpty())
        {
            int vIndex = aFilterHistoryList.indexOf(pFilter);

            if (vIndex == -1)
            {
                // Only new entries need room: with 10 stored, the entry at index 9 is dropped
                // before inserting, keeping at most 10.
                while (aFilterHistoryList.size() >= MAX_ENTRIES)
                {
                    aFilterHistoryList.remove(MAX_ENTRIES - 1); // To kick off the last of list.
                }
            }
            else
            {
                aFilterHistoryList.remove(vIndex);// To remove duplicate items
            }
            // New or repeated text always ends up at index 0, so the list is ordered from most
            // recent to oldest.
            aFilterHistoryList.add(0, pFilter);
        }
    }
}
