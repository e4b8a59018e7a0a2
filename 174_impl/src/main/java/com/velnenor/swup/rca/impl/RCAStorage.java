package com.velnenor.swup.rca.impl;

import com.velnenor.swup.rca.api.RCARepresentation;

import java.io.File;
import java.util.List;

/**
 * Interface for storing RCA data to local client storage
 */
public interface RCAStorage {

    /*
     * Store RCA data in client storage
     */
    File storeRCAData(RCARepresentation aRepresentation);

    /*
     * Load files with unsent RCA data from storage
     */
    List<File> loadUnsentRCAFiles();

    /*
     * Delete RCA file from storage
     */
    void deleteRCAFile(File... aFile);

    /*
     * Return true if storage size is max size
     */
    boolean isMaxSize();
}
