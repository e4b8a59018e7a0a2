package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.util.Map;

/**
 * ExecutingServiceConfig of a product (EVE) service. The files of the service are given by their
 * FileKeys; such a service has no SIM lock customization and no tracking utilities.
 */
public class EveExecutingServiceConfig extends ExecutingServiceConfigImpl {

    /**
     * Constructs an EveExecutingServiceConfig.
     *
     * @param aFileKeyToFileMap
     *     mapping of FileKey to the files of the service
     * @param aProgress
     *     Progress interface to use for monitoring progress when using getInputStream
     */
    public EveExecutingServiceConfig(Map<FileKey, ServiceFile> aFileKeyToFileMap, ProgressMonitor aProgress) {
        super(aFileKeyToFileMap, aProgress, null, null);
    }
}
