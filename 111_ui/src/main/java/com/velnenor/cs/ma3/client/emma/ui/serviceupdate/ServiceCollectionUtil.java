package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.ArrayList;
import java.util.List;

/**
 * Util methods for making collections of services mutually compatible.
 */
class ServiceCollectionUtil {

    private ServiceCollectionUtil() {
        // Util class
    }

    /**
     * Makes a list of services mutually compatible and suitable for local database storage.
     * 
     * @param pServices
     *            a collection of services
     * @return a list of services for local use.
     * @throws IllegalArgumentException
     *             if not all pServices are local
     */
    static List<EssService> asLocalServiceList(List<Service> pServices) {
        // The list is presized to the input, since every accepted element maps one to one into it.
        List<EssService> vLocalServices = new ArrayList<EssService>(pServices.size());
        for (Service vService : pServices) {
            // Elements are cast, not copied, so the returned list holds the same instances as
            // pServices.
            if (vService instanceof EssService) {
                EssService vEssService = (EssService) vService;
                vLocalServices.add(vEssService);
            } else {
                // A single non-EssService element makes the whole call fail, and no partial list
                // is returned.
                throw new IllegalArgumentException("Cannot convert a legacy service to an emma evolvment service.");
            }
        }
        return vLocalServices;
    }

}
