package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceCorruptException;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;

/**
 * Factory for service executors.
 */
public interface ServiceExecutorFactory {
    /**
     * Creates a new service executor for the specified service and service context.
     * 
     * @param service
     *            The service.
     * @param serviceContext
     *            The service context.
     * @param tracking
     *            The device unit session tracking object where data will be collected to.
     * @return A new ServiceExecutor.
     * @throws ServiceCorruptException
     *             If the service definition is corrupt.
     */
    public ServiceExecutor createServiceExecutor(EssService service, ServiceContext serviceContext,
            CollectedDeviceUnitSessionTracking tracking) throws ServiceCorruptException;
}
