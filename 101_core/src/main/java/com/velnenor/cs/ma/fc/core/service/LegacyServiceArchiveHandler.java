/*
 * Exports services to an archive file or opens an existing one, returning a LegacyServiceArchive
 * either way. Export reports through a progress monitor and may be cancelled by the user.
 */
package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.service.Service;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface LegacyServiceArchiveHandler {
    
    public LegacyServiceArchive exportToArchive(List<Service> services, File destination, ProgressMonitor progressMonitor)
        throws IOException, UserCanceledException;
    
    public LegacyServiceArchive openArchive(File aArchiveFile) throws IOException;
}
