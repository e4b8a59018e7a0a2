/*
 * Exports services into an archive file and opens archive files for import, logging usage before
 * each export and each import. An export writes the service files through ServiceExporter, which
 * gets file details from a ServiceFileInfoRetriever over the local database singleton. It then
 * opens the written file with openArchive, so the caller gets the same archive view as for any
 * existing file. openArchive reads the archive info once up front; the archive object it returns
 * keeps that one importer and uses it for listing, size and import calls.
 */
package com.velnenor.cs.ma.fc.core.adapter.service;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive.ArchivedFileInfo;
import com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive.LegacyServiceImporter;
import com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive.ServiceExporter;
import com.velnenor.cs.ma.fc.core.service.ArchivedServiceInfo;
import com.velnenor.cs.ma.fc.core.service.LegacyServiceArchive;
import com.velnenor.cs.ma.fc.core.service.LegacyServiceArchiveHandler;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma.fc.localdb.LocalDbRepoAccess;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacadeImpl;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link LegacyServiceArchiveHandler}.
 */
public class LegacyServiceArchiveHandlerImpl implements LegacyServiceArchiveHandler {

    private final UsageEventLogger aUsageLogger;

    /**
     * Creates an instance.
     * @param aUsageLogger used to log usage data
     */
    public LegacyServiceArchiveHandlerImpl(final UsageEventLogger aUsageLogger) {
        this.aUsageLogger = aUsageLogger;
    }

    @Override
    public LegacyServiceArchive exportToArchive(final List<Service> aServices, final File aArchiveFile,
                                                final ProgressMonitor aProgressMonitor)
                                                        throws IOException, UserCanceledException {
        LocalDbFacadeImpl db = LocalDbFacadeImpl.getInstance();
        // Logging comes before the export runs, so an export that fails or is canceled is still
        // recorded.
        aUsageLogger.logUsage("service_export", aServices.size() + " services");
        new ServiceExporter(new ServiceFileInfoRetriever(db))
            .exportServiceFiles(aServices, aArchiveFile, aProgressMonitor);
        // The result is read back from the written file, not built from aServices.
        return openArchive(aArchiveFile);
    }

    @Override
    public LegacyServiceArchive openArchive(final File aArchiveFile) throws IOException {
        LegacyServiceImporter importer = new LegacyServiceImporter(aArchiveFile,
                            LocalDbRepoAccess.getBlobRepo());
        // The archive info must be loaded before the archive object is handed out, because
        // getServiceInfos and getUncompressedSize only read what the importer loaded here.
        importer.readArchiveInfo();
        return new LegacyServiceArchive() {
            public void importServices(final List<ArchivedServiceInfo> aServices,
                                       final ProgressMonitor aProgressMonitor)
                throws UserCanceledException, IOException {
                aUsageLogger.logUsage("service_import", aServices.size() + " services");
                importer.importFiles(aServices, aProgressMonitor);
            }
            public List<ArchivedServiceInfo> getServiceInfos() {
                // The wrapper stops callers from changing the importer's list.
                return Collections.unmodifiableList(importer.getExportedServices());
            }

			@Override
            public long getUncompressedSize() {
                // The sum is worked out again on each call. For example, files of 100 and 250
                // bytes give 350, and an archive with no files gives 0.
                long totalSize = 0;
                for (ArchivedFileInfo file : importer.getExportedFiles()) {
                    totalSize += file.getSize();
                }
                return totalSize;
            }
        };
    }

}
