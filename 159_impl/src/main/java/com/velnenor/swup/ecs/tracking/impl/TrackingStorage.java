package com.velnenor.swup.ecs.tracking.impl;

import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Local storage of tracking files: trackings are kept on disk until they have been sent to the
 * server, and are then deleted or archived.
 */
interface TrackingStorage {

    /**
     * Stores a tracking as an unsent tracking file.
     *
     * @param aData the tracking to store
     * @return the stored file, or null if the file could not be written
     * @throws JAXBException if the tracking could not be marshaled
     */
    File storeTrackingData(TrackingRepresentation aData) throws JAXBException;

    /**
     * Lists the stored tracking files that have not been sent yet, oldest first.
     *
     * @return the unsent tracking files, empty if there are none
     */
    List<File> loadUnsentTrackingFiles();

    /**
     * Removes the logs from a stored tracking file, to make it small enough to be sent.
     *
     * @param aTrackingFile the tracking file
     * @return the tracking file without logs
     * @throws JAXBException if the tracking could not be unmarshaled or marshaled
     * @throws IOException if the tracking file could not be written
     */
    File removeLogsFromTrackingFile(File aTrackingFile) throws JAXBException, IOException;

    /**
     * Handles a tracking file that has been sent to the server: it is deleted or archived as the
     * archivation flag of the configuration says, and archived files older than the configured
     * number of storage days are deleted.
     *
     * @param aTrackingFile the tracking file that was sent
     * @throws JAXBException if a readable archive copy could not be made
     * @throws IOException if the tracking file could not be archived
     */
    void handleSentTrackingFile(File aTrackingFile) throws JAXBException, IOException;
}
