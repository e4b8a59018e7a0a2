package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;

import java.io.IOException;
import java.util.List;

/**
 * A service archive corresponds to the file in disk 
 * with extension .esa.
 *
 */
public interface LegacyServiceArchive {

    public String FILE_EXTENSION = "esa";
    
    /**
     * Returns the size of the archive size when it is unzipped.
     * In the case of the non-compressed files the size is the same that 
     * the file size.
     * @return the archive size when it is unzipped.
     */
    public long getUncompressedSize();
    
    /**
     * @return metadata of the services inside the archive.
     */
    public List<ArchivedServiceInfo> getServiceInfos();
    
    /**
     * Imports only the listed services; cancellation through the monitor surfaces as
     * UserCanceledException, separate from I/O failure.
     */
    public void importServices(List<ArchivedServiceInfo> aServiceInfos, ProgressMonitor aProgressMonitor) 
            throws UserCanceledException, IOException;
}
