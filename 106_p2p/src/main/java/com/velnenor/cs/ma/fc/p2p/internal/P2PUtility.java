package com.velnenor.cs.ma.fc.p2p.internal;

import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.FileInfo;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;

/**
 * This class contains any functionality that is required by more than one of the components.
 *
 */
public class P2PUtility {

    private final OSGiServiceLookUp aOSGiServiceLookUp;

    /**
     * @param osgiServiceLookUp used to look up the local storage service, may be null
     */
    public P2PUtility(OSGiServiceLookUp osgiServiceLookUp) {
        aOSGiServiceLookUp = osgiServiceLookUp;
    }

    /**
     * Asks if a specific locally stored file is uncompressed.
     *
     * @param fileId The file id of the file we are looking for.
     * @return always false: local storage keeps each file as downloaded ({@link FileInfo} has no
     *         uncompressed state)
     */
    public boolean isFileUncompressed(FileContentId fileId) {
        return false;
    }

    /**
     * Asks if we have a specific file in local storage.
     *
     * @param fileId The file id of the file we are looking for.
     * @param needComplete Must the file be fully downloaded.
     * @return whether the file is locally stored
     */
    public boolean hasLocalStorageFile(FileContentId fileId, boolean needComplete) {
        // A null id counts as not stored, before the service is looked up.
        if(fileId == null){
            return false;
        }

        LocalServiceStorage localStorage = getLocalServiceStorage();
        if (localStorage != null) {
            if (localStorage.getLocalFileStorage().hasFile(fileId)) {
                // Only reached after hasFile succeeded, so fileInfo is expected to be present
                // here.
                FileInfo fileInfo = localStorage.getLocalFileStorage().getFileInfo(fileId);
                // When completeness is not required, any stored file counts, even a partial
                // download.
                if (!needComplete || fileInfo.isComplete()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return LocalStorageService reference or null if not available
     */
    private LocalServiceStorage getLocalServiceStorage() {
        // Returns null when no lookup was supplied, so callers treat this the same as an
        // unregistered service.
        return aOSGiServiceLookUp == null ? null
            : aOSGiServiceLookUp.getService(LocalServiceStorage.class);

    }

}
