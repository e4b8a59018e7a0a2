package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.LocalServiceFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the filtering applied inside EMMA.
 */
class LocalServiceFilterApplier {

    private final LocalServiceFilter aFilter;

    /**
     * Constructor.
     *
     * @param pFilter
     *            The local service filter.
     */
    LocalServiceFilterApplier(LocalServiceFilter pFilter) {
        aFilter = pFilter;
    }

    /**
     * Filters the provided list of service list items, keeping only the items whose service and sales item are
     * visible in the local filter.
     *
     * @param pServiceItems
     *            The items to filter.
     * @return The filtered list of items.
     */
    List<ServiceListItem> applyFilter(List<ServiceListItem> pServiceItems) {
        // A new list is returned and the input is left unchanged.
        ArrayList<ServiceListItem> vFilteredItems = new ArrayList<>(pServiceItems.size());
        for (ServiceListItem vItem : pServiceItems) {
            EssService vService = vItem.getService();
            SalesItem vSalesItem = vItem.getUniqueSalesItem();
            // An item is kept only when the filter treats its service together with its unique
            // sales item as visible.
            if (aFilter.isVisible(vService, vSalesItem)) {
                vFilteredItems.add(vItem);
            }
        }
        return vFilteredItems;
    }

    /**
     * Hiding and showing act on the service and sales item pair, not on the list item itself.
     * Items that share a pair are therefore affected together.
     */
    void addToFilter(ServiceListItem pItem) {
        EssService vService = pItem.getService();
        SalesItem vSalesItem = pItem.getUniqueSalesItem();
        aFilter.hide(vService, vSalesItem);
    }

    void removeFromFilter(ServiceListItem pItem) {
        EssService vService = pItem.getService();
        SalesItem vSalesItem = pItem.getUniqueSalesItem();
        aFilter.show(vService, vSalesItem);
    }

}
