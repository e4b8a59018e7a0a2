package com.velnenor.cs.ma.download;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScript;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.download.communication.ScriptResourceGetter;
import com.velnenor.cs.ma.download.file.BlobSynchronizer;
import com.velnenor.cs.ma.download.file.DownloadFileException;
import com.velnenor.cs.ma.download.service.TessServiceSyncher;
import com.velnenor.cs.ma.fc.domain.service.ServiceCorruptException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;

import java.util.Date;

/**
 * Helper class for downloading legacy services.
 *
 */
class LegacyServiceDownloader
{
    private final ScriptResourceGetter aResourceGetter;

    private final BlobSynchronizer aBlobSynchronizer;

    /**
     * Constructor.
     * 
     * @param aResourceGetter Script resource getter
     * @param aBlobSynchronizer BLOB synchronizer
     */
    LegacyServiceDownloader(final ScriptResourceGetter aResourceGetter,
                            final BlobSynchronizer aBlobSynchronizer) {
        super();
        this.aResourceGetter = aResourceGetter;
        this.aBlobSynchronizer = aBlobSynchronizer;
    }

    /**
     * Download the service which is specified by the given <code>DataScript</code>.
     * 
     * @param dataScript Service
     * @param monitor Progress monitor
     * @return The downloaded service
     * @throws ServiceCorruptException If the service itself is corrupt.
     * @throws ServiceSynchronizationException If the service synchronization failed.
     * @throws Ma3ServerException If there was a backend communication error.
     * @throws DownloadFileException if there was a problem downloading the service file content.
     */
    DataScriptWrapper download(final DataScriptWrapper dataScript,
                               final ProgressMonitor monitor) throws ServiceCorruptException,
                                                             ServiceSynchronizationException,
                                                             Ma3ServerException,
                                                             DownloadFileException {
        // The service composition is downloaded before the new script is built; if it throws, no
        // updated wrapper is returned.
        final long syncDateInMillis =
                new TessServiceSyncher(aResourceGetter, aBlobSynchronizer).downloadServiceComposition(dataScript,
                                                                                                      monitor)
                        .getSynchronizationTime();
        // The sync time reported by the download becomes the synchronization time stored with the
        // new wrapper.
        final Date newSyncTime = new Date(syncDateInMillis);

        final LegacyServiceId serviceId = dataScript.getServiceId();
        // The descriptive fields are copied from the old script; the three numeric fields are set
        // to 0 and one reference field to null instead of being copied.
        final DataScript essScript = new DataScript(serviceId.getScriptId(),
                serviceId.getDomainId(),
                dataScript.getScriptName(),
                dataScript.getClientDescription(),
                dataScript.isOnlineOnly(),
                0,
                0,
                null,
                dataScript.getIdentifiers(),
                0,
                dataScript.getDomainName(),
                dataScript.getServiceName(),
                dataScript.isTestScript(),
                dataScript.getServiceLastModified());
        // A new wrapper is returned; the given dataScript is not updated in place.
        return new DataScriptWrapper(essScript, newSyncTime);
    }
}
