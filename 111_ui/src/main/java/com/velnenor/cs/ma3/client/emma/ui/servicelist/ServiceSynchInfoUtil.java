package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;

import java.util.Date;

/**
 * Utility class for getting synchronisation information on a service.
 */
public class ServiceSynchInfoUtil {

    private ServiceSynchInfoUtil() {
        // static methods only
    }

    /**
     * Locate the local synch date of this service
     * @param pSynchedService service to get the synch status of
     * @return synch date or null if no synch date to display
     */
    public static Date getSynchDate(final EssService pSynchedService) {
        Date vSynchDate = null;
        // Only LocalSoftwareEssService has a synch date; every other type, and null, gives null.
        if (pSynchedService instanceof LocalSoftwareEssService) {
            LocalSoftwareEssService vLocalService = (LocalSoftwareEssService) pSynchedService;
            vSynchDate = vLocalService.getSynchronizationDate();
        }
        return vSynchDate;
    }

}
