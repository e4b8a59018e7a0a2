package com.velnenor.cs.ma3.serviceclient.core.service.localrepo;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceComposition;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.domain.service.ServiceCorruptException;
import com.velnenor.cs.ma3.serviceclient.core.synch.ServiceUnavailableException;

/**
 * Repository for tess services and its tess property files.
 */
public interface LocalTessServiceRepo {

    /**
     * Get service composition.
     *
     * @param logicId The tess logic id of the service.
     * @return The service composition adapted to the "old" shared library component.
     * @throws DataAccessException If services could not be fetched because of a failure to read from
     *      local storage.
     * @throws ServiceUnavailableException If the service is not downloaded, or a file is not locally available.
     * @throws ServiceCorruptException fetching services failed since the service was corrupt.
     */
    DataServiceComposition getServiceComposition(LegacyServiceId logicId)
            throws DataAccessException, ServiceUnavailableException, ServiceCorruptException;
}
