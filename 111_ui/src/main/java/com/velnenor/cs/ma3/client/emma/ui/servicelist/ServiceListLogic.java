package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls interaction between the services table and the properties composite.
 */
@SuppressWarnings("PMD.DataClass")
public class ServiceListLogic implements ServiceListSelectionListener {

    private ServiceListTableComposite aTableComposite;
    private ServicePropertiesComposite aPropertiesComposite;

    public void setTableComposite(ServiceListTableComposite pTableComposite) {
        aTableComposite = pTableComposite;
        aTableComposite.addServiceListSelectionListener(this);
    }
    
    public void setPropertiesComposite(ServicePropertiesComposite pPropertiesComposite) {
        aPropertiesComposite = pPropertiesComposite;
    }

    @Override
    public void serviceSelected(ServiceListItem pServiceItem, boolean pSynchronize) {
        // Selections can arrive before the properties composite is attached and are ignored until
        // then.
        if (aPropertiesComposite == null) {
            return;
        }
        
        aPropertiesComposite.setServiceItem(pServiceItem, pSynchronize);
    }

    /**
     * Set the list of services for this service list composite to display.
     *
     * @param pServices
     *            A list of services.
     * @param pIsLocalList
     *            Whether the services form a local list.
     */
    public void setServices(List<ServiceListInfo> pServices, boolean pIsLocalList) {

        // Without a table there is nothing to fill, so the call is a no-op.
        if (aTableComposite == null) {
            return;
        }
        
        List<ServiceListItem> vAllServices = new ArrayList<>();
        // Becomes true if even one service is test-only. This decides whether the properties view
        // shows test status at all.
        boolean vAtLeastOneTestVersion = false;

        for (ServiceListInfo vServiceInfo : pServices) {
            EssService vService = vServiceInfo.getService();
            if (vService.isTestOnly()) {
                vAtLeastOneTestVersion = true;
            }
            // Only customization services are split into one row per sales item. All other types
            // get one row with the sales items joined.
            if (ServiceType.CUSTOMIZE.equals(vService.getType())) {
                // Customization services can have multiple sales items,
                // which is shown as one row for every service + sales item
                List<ServiceListItem> vRows = ServiceListItemFactory.createRowForEachSalesItem(vServiceInfo);
                vAllServices.addAll(vRows);
            } else {
                vAllServices.add(ServiceListItemFactory.createSingleRow(vServiceInfo));
            }
        }

        // The table is filled first. The properties view is then cleared, because its previous
        // item may no longer be in the list.
        aTableComposite.setServices(vAllServices, pIsLocalList);
        if (aPropertiesComposite != null) {
            aPropertiesComposite.setShowTestStatus(vAtLeastOneTestVersion);
            aPropertiesComposite.clear();
        }
    }

    public List<EssService> getSelectedServices() {
        // Needs setTableComposite to have been called first, as do the delegating methods below.
        return aTableComposite.getCheckedServices();
    }

    ServiceListItem getSelectedServiceListItem() {
        return aTableComposite.getSelectedServiceListItem();
    }

    /**
     * Select all services if true. Deselect if false.
     * 
     * @param pSelected
     *            true to select all services, false to deselect them
     */
    public void selectAll(boolean pSelected) {
        aTableComposite.selectAll(pSelected);
    }

    /**
     * Mark the service in the GUI with a specific id.
     * 
     * @param pServiceToMarkColumn
     *            The type of identifier in pServiceToMarkValue
     * @param pServiceToMarkValue
     *            The identifier
     * @return true if the service was found and marked.
     */
    boolean markService(String pServiceToMarkColumn, String pServiceToMarkValue) {
        return aTableComposite.selectTableItem(pServiceToMarkColumn, pServiceToMarkValue);
    }

    /**
     * Marks a service by trying to find an intermediate service for the provided SPC and type.
     *
     * @param pSpc
     *            The SPC to find an intermediate service for
     * @param pType
     *            The service type
     * @return the result of the table composite's suggestion
     */
    boolean suggestIntermediateService(String pSpc, ServiceType pType) {
        return aTableComposite.suggestIntermediateService(pSpc, pType);
    }

}
