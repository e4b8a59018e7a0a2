package com.velnenor.cs.ma3.core.update.metadata;

import com.velnenor.cs.ma3.update.ta.TargetApplicationFile;

import java.util.List;

public interface ApplicationFileSynchService {
    /**
     * @return the list of files that need to be replaced by the application, which guarantees that will be a valid application.
     */
    List<TargetApplicationFile> getSynchList();

    /**
     * Returns the update size, or zero if there is nothing to update.
     * @return the number of bytes needed to download the update packages
     */
    public long getUpdateSize();

    /**
     * @return the version string presented by the update metadata file, or an empty string if no version was given.
     */
    String getApplicationMetaDataVersion();

}
