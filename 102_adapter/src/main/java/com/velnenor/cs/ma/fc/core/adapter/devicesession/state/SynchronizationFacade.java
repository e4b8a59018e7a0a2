package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;

/**
 * Facade for synchronization of the selected service to be executed this session.
 */
public interface SynchronizationFacade {

    /**
     * Synchronizes the selected service.
     * 
     * @param pEssService
     *            the service
     * @param pProgressMonitor
     *            the progress monitor
     * @return the synchronized service
     * @throws ServiceSynchronizationException
     *             if synch fails for a reason
     */
    EssService synchronize(EssService pEssService, ProgressMonitor pProgressMonitor)
        throws ServiceSynchronizationException;
}
