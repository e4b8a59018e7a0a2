/*
 * Tracks, for each service, a set of hidden sales item ids and answers whether a service or one of
 * its sales items should be shown. A service with no sales items is represented by the
 * NO_SALES_ITEM_ID marker, and having that marker in a service's set hides every sales item of
 * that service. The constructor rebuilds the map from an IMemento child written by save, where
 * each service is one FILTER child holding its id string and its hidden ids joined with "|". All
 * map access goes through the synchronized ServiceId/String overloads; the public
 * EssService/SalesItem overloads only turn a null sales item into the marker and delegate.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist.filter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdFactory;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.ui.IMemento;

public class LocalServiceFilter
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String DELIMITER = "|";
    protected static final String NO_SALES_ITEM_ID = "NoSalesItemId";

    protected static final String CONFIG = "localServiceFilterConfig";
    protected static final String FILTER = "filter";
    protected static final String SERVICE_ID = "serviceId";
    protected static final String SALES_ITEM_IDS = "salesItemIds";

    /**
     * Sets are created on demand by hide, and show removes a key once its set is empty, so no key
     * stays mapped to an empty set.
     */
    private final HashMap<ServiceId, Set<String>> aServiceIdToHiddenSalesItemId = new HashMap<>();

    public LocalServiceFilter(IMemento pRootMemento)
    {
        if (pRootMemento != null)
        {
            IMemento vChild = pRootMemento.getChild(CONFIG);
            if (vChild != null)
            {
                IMemento[] vFilterMementos = vChild.getChildren(FILTER);
                for (IMemento vFilterMemento: vFilterMementos)
                {
                    // Failures are caught for each entry, so one unreadable entry is logged and
                    // skipped while the remaining entries still load.
                    try
                    {
                        ServiceId vServiceId = ServiceIdFactory.parse(vFilterMemento.getString(SERVICE_ID));

                        // An entry whose id does not parse to a service id is skipped without
                        // logging.
                        if (vServiceId != null)
                        {
                            String vSalesItemIdsStr = vFilterMemento.getString(SALES_ITEM_IDS);
                            // Loading goes through hide, so repeated ids collapse into one set
                            // entry.
                            Set<String> vSalesItemIdSet = deserializeSalesItemIds(vSalesItemIdsStr);

                            for (String vSalesItemId: vSalesItemIdSet)
                            {
                                hide(vServiceId, vSalesItemId);
                            }
                        }
                    }
                    catch (Exception pEx)
                    {
                        aLogger.error(EmmaUIErrorCodes.EC_B1_00A,
                                "Failed to load service/sales item filter: " + pEx.getMessage(), pEx);
                    }
                }
            }
        }
    }

    public boolean isAnyVisible(EssService pService)
    {
        List<SalesItem> vSalesItems = pService.getSalesItems();

        // A service without sales items is judged by the marker alone.
        if (vSalesItems.isEmpty())
        {
            return isVisible(pService, null);
        }

        // Returns true as soon as one sales item is visible, and false only when every sales item
        // is hidden.
        for (SalesItem vItem: vSalesItems)
        {
            if (isVisible(pService, vItem))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isVisible(EssService pService, SalesItem pSalesItem)
    {
        ServiceId vServiceId = pService.getId();
        String vSalesItemId;
        if (pSalesItem != null)
        {
            vSalesItemId = pSalesItem.getId();
        }
        else
        {
            vSalesItemId = NO_SALES_ITEM_ID;
        }

        return isVisible(vServiceId, vSalesItemId);
    }

    synchronized boolean isVisible(ServiceId pServiceId, String pSalesItemId)
    {
        Set<String> vSalesItemIdSet = aServiceIdToHiddenSalesItemId.get(pServiceId);
        if (vSalesItemIdSet != null)
        {
            // Example: with the set {"A"}, item "A" is hidden and "B" visible; with
            // {NO_SALES_ITEM_ID}, both "A" and "B" are hidden, because the marker hides the whole
            // service.
            return !vSalesItemIdSet.contains(pSalesItemId) && !vSalesItemIdSet.contains(NO_SALES_ITEM_ID);
        }

        return true;
    }

    synchronized void save(IMemento pRootMemento)
    {
        IMemento vFilterRepoMemento = pRootMemento.createChild(CONFIG);

        // HashMap order decides the order of the FILTER children, so it can differ between saves;
        // reloading does not depend on it.
        Set<ServiceId> vServiceIdSet = aServiceIdToHiddenSalesItemId.keySet();
        for (ServiceId vId: vServiceIdSet)
        {
            IMemento vFilterMemento = vFilterRepoMemento.createChild(FILTER);
            vFilterMemento.putString(SERVICE_ID, vId.getAsString());

            String vSalesItemIds = serializeSalesItemIds(aServiceIdToHiddenSalesItemId.get(vId));
            vFilterMemento.putString(SALES_ITEM_IDS, vSalesItemIds);
        }
    }

    /**
     * Joins the ids in the set's iteration order, e.g. {"A","B"} gives "A|B"; an empty set gives
     * "".
     */
    static String serializeSalesItemIds(Set<String> pSalesItemIdSet)
    {
        StringBuilder vSerializedStrBldr = new StringBuilder();
        for (String vSalesItemId: pSalesItemIdSet)
        {
            if (vSerializedStrBldr.length() > 0)
            {
                vSerializedStrBldr.append(DELIMITER);
            }

            vSerializedStrBldr.append(vSalesItemId);
        }

        return vSerializedStrBldr.toString();
    }

    /**
     * StringTokenizer skips empty tokens, so "" gives an empty set and "A||B" gives {"A","B"}.
     */
    static Set<String> deserializeSalesItemIds(String pSerailizedIds)
    {
        Set<String> vSalesItemIdSet = new HashSet<>();

        StringTokenizer vTokenizer = new StringTokenizer(pSerailizedIds, DELIMITER);
        while (vTokenizer.hasMoreTokens())
        {
            String vSalesItemId = vTokenizer.nextToken();
            vSalesItemIdSet.add(vSalesItemId);
        }

        return vSalesItemIdSet;
    }

    /**
     * A null sales item adds the marker, which hides every sales item of the service.
     */
    public void hide(EssService pService, SalesItem pSalesItem)
    {
        ServiceId vServiceId = pService.getId();
        String vSalesItemId;
        if (pSalesItem != null)
        {
            vSalesItemId = pSalesItem.getId();
        }
        else
        {
            vSalesItemId = NO_SALES_ITEM_ID;
        }

        hide(vServiceId, vSalesItemId);
    }

    synchronized void hide(ServiceId pServiceId, String pSalesItemId)
    {
        Set<String> vHiddenSalesItemIds = aServiceIdToHiddenSalesItemId.get(pServiceId);

        if (vHiddenSalesItemIds == null)
        {
            vHiddenSalesItemIds = new HashSet<>();
            aServiceIdToHiddenSalesItemId.put(pServiceId, vHiddenSalesItemIds);
        }

        vHiddenSalesItemIds.add(pSalesItemId);
    }

    public void show(EssService pService, SalesItem pSalesItem)
    {
        ServiceId vServiceId = pService.getId();
        String vSalesItemId;
        if (pSalesItem != null)
        {
            vSalesItemId = pSalesItem.getId();
        }
        else
        {
            vSalesItemId = NO_SALES_ITEM_ID;
        }

        show(vServiceId, vSalesItemId);
    }

    /**
     * Removing a specific item id leaves the marker in place, and removing the marker leaves item
     * ids in place, so a whole-service hide and item hides are undone separately.
     */
    synchronized void show(ServiceId pServiceId, String pSalesItemId)
    {
        Set<String> vHiddenSalesItemIds = aServiceIdToHiddenSalesItemId.get(pServiceId);

        if (vHiddenSalesItemIds != null)
        {
            vHiddenSalesItemIds.remove(pSalesItemId);

            if (vHiddenSalesItemIds.isEmpty())
            {
                aServiceIdToHiddenSalesItemId.remove(pServiceId);
            }
        }
    }

}
