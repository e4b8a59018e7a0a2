/*
 * Collects the outcome of a batch of service updates and turns it into two texts for a dialog: a
 * short count summary and a detailed failure report. Successes go into a list. Failures go into a
 * multimap keyed by FailedResultReason, so services that failed with the same result code and HTTP
 * status share one key and are reported under one heading. Callers add results first and then ask
 * for the messages.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate.synchronization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link ServiceUpdateResult}
 * Objects of this class will collect success and failed result of individual service
 * update operations and build messages to display UI. 
 */
public class ServiceUpdateResult
{
    private static final String SEPARATOR_LINE = "---------------------------------------------------------------";
    private static final String NEW_LINE = "\n";

    private final List<EssService> aSuccessfulServices = new ArrayList<>();
    /**
     * Values are held in ArrayLists, so the same service added twice under one reason is listed
     * twice.
     */
    private final Multimap<FailedResultReason, EssService> aUnSuccessfulServices = ArrayListMultimap.create();

    public void addSucessfull(EssService pSuccessfulService)
    {
        aSuccessfulServices.add(pSuccessfulService);
    }
  
    public void  addUnsuccessful(EssService pUnSuccessfulService, int pDeviceSessionResultCode, Integer pHTTPStatusCode)
    {
        // A null HTTP status is stored as 0, so a null status and an explicit 0 fall into the same
        // group.
        aUnSuccessfulServices.put(
            new FailedResultReason(pDeviceSessionResultCode, pHTTPStatusCode != null ? pHTTPStatusCode : 0), 
            pUnSuccessfulService);
    }

    public List<EssService> getSuccessfulServices()
    {
        // Returns the internal list itself rather than a copy, so changes made through it alter
        // this result.
        return aSuccessfulServices;
    }

    public String getResultDialogMessage()
    {
        int vSuccessfulServicesSize = aSuccessfulServices.size();
        StringBuilder vBuilder = new StringBuilder();
        vBuilder.append(MessageFormat.format(EmmaUIMessages.LocalUpdateHandler_SucessfullyUpdated, vSuccessfulServicesSize));

        if(hasFailedServices())
        {
            // Counts services, not reasons: two services failing with code 9 and one failing with
            // code -30 give 3.
            int vFailedServiceSize = aUnSuccessfulServices.size();
            vBuilder.append(NEW_LINE);
            vBuilder.append(MessageFormat.format(EmmaUIMessages.LocalUpdateHandler_FailedToUpdate, vFailedServiceSize));
        }

        return vBuilder.toString();
    }

    public String getDetailedMessage()
    {
        StringBuilder vBuilder = new StringBuilder();
        if(hasFailedServices())
        {
            vBuilder.append(EmmaUIMessages.LocalUpdateDialog_FailedToUpdateServices);
            vBuilder.append(NEW_LINE);
            // Each distinct reason becomes one block, with its message framed by separator lines
            // and its services listed below. The blocks follow the multimap's key iteration order.
            aUnSuccessfulServices.keySet().forEach(reason -> vBuilder.append(getDisplayMessageByReason(reason)));
            vBuilder.append(SEPARATOR_LINE);
        }
        return vBuilder.toString();
    }

    private String getDisplayMessageByReason(FailedResultReason pReason)
    {
        StringBuilder vBuilder = new StringBuilder();
        vBuilder.append(NEW_LINE);
        vBuilder.append(SEPARATOR_LINE);
        vBuilder.append(NEW_LINE);
        vBuilder.append(pReason.getErrorMessage());
        vBuilder.append(NEW_LINE);
        vBuilder.append(SEPARATOR_LINE);
        vBuilder.append(NEW_LINE);
        vBuilder.append(getFailedServicesText(pReason));
        return vBuilder.toString();
    }

    private String getFailedServicesText(FailedResultReason pReason)
    {
        StringBuilder vBuilder = new StringBuilder();

        // Codes 9 and 20 get the deleting heading and all other codes get the skipping heading.
        // Each service name then follows on its own tab-indented line.
        if(pReason.isServiceDeletedFromLocalStorage())
        {
            vBuilder.append(EmmaUIMessages.LocalUpdateHandler_DeletingService);
        }
        else
        {
            vBuilder.append(EmmaUIMessages.LocalUpdateHandler_SkippingServiceUpdate);
        }
        vBuilder.append(NEW_LINE);

        aUnSuccessfulServices.get(pReason).forEach(service -> {
            vBuilder.append("\t");
            vBuilder.append(service.getName());
            vBuilder.append(NEW_LINE);
        });
        return vBuilder.toString();
    }

    public boolean hasFailedServices()
    {
       return !aUnSuccessfulServices.isEmpty();
    }
}
