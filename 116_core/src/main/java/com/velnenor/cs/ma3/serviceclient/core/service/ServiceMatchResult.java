package com.velnenor.cs.ma3.serviceclient.core.service;

import com.velnenor.cs.ma.domain.device.ClientDeviceProblem;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class contains a status which describes the result from a matching between device and
 * available or qualified services. If there were a problem while matching a device with available
 * services a corresponding ClientDeviceProblem will exist. Otherwise a collection of services that
 * qualify for the specific device will exist.
 * 
 * 
 */
public class ServiceMatchResult {

    private final ClientDeviceProblem aDeviceProblem;
    private final Collection<RemoteEssService> aServices;

    /**
     *
     * @param pServices
     *            A Collection containing all services that could be executed for a specific device.
     *            The list can have len = 0, but not null.
     * @param pDeviceProblem
     *            A ClientDeviceProblem describing what problem that occurred while matching. If the
     *            matching process was successful pDeviceProblem will be null.
     */
    public ServiceMatchResult(Collection<RemoteEssService> pServices,
            ClientDeviceProblem pDeviceProblem) {
        // The collection is stored as given and not copied, so changes the caller makes later are
        // visible through getServices.
        aServices = pServices;
        aDeviceProblem = pDeviceProblem;
    }

    /**
     * Instantiation of ServiceMatchResult Default instantiation with empty collection of services
     */
    public ServiceMatchResult() {
        // The default instance has an empty service list and no problem, so it reads as a
        // successful match that found no services.
        aDeviceProblem = null;
        aServices = new ArrayList<RemoteEssService>();
    }

    /*
     * returns all available or qualified services for specific device.
     */
    public Collection<RemoteEssService> getServices() {
        return aServices;
    }

    /*
     * returns the reason for why no services were matched for the current device. Returns null if
     * services exist.
     */
    public ClientDeviceProblem getClientDeviceProblem() {
        // This is null whenever the result was built without a problem, including with the
        // no-argument constructor. Check it before using the services.
        return aDeviceProblem;
    }

}
