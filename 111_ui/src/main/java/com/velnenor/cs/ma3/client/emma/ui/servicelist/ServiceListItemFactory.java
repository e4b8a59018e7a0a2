/*
 * Builds table rows from a service info: either one row listing all its sales items, or one row
 * per sales item. createRowForEachSalesItem falls back to a single row when the service has no
 * sales items, so it returns at least one row.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Factory for creating service list items.
 */
class ServiceListItemFactory {

    private ServiceListItemFactory() {
    }

    static ServiceListItem createSingleRow(ServiceListInfo pService) {
        List<SalesItem> vSalesItems = pService.getService().getSalesItems();
        return new ServiceListItem(pService, vSalesItems);
    }

    static List<ServiceListItem> createRowForEachSalesItem(ServiceListInfo pServiceInfo) {
        List<ServiceListItem> vRowList = new LinkedList<>();
        EssService vService = pServiceInfo.getService();
        List<SalesItem> vAllSalesItems = vService.getSalesItems();

        // Without sales items the single-row path is used, which yields a row whose unique sales
        // item is null.
        if (!vAllSalesItems.isEmpty()) {
            // The list is reused since the item only reads it while being constructed
            List<SalesItem> vSingleSalesItemList = new ArrayList<>(1);
            for (SalesItem vSalesItem : vAllSalesItems) {
                vSingleSalesItemList.clear();
                vSingleSalesItemList.add(vSalesItem);
                // Each row gets the current sales item as its unique sales item and shows only
                // that item in its sales item text.
                vRowList.add(new ServiceListItem(pServiceInfo, vSingleSalesItemList));
            }
            return vRowList;
        }
        vRowList.add(createSingleRow(pServiceInfo));
        return vRowList;
    }
}
