package com.velnenor.swup.rca.api;

import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import java.io.IOException;

/**
 * RCAService interface is used to communicate to the service layer.
 */
public interface RCAService {

    /**
     * Set the configuration for RCA service.
     *
     * @param config
     *          the config object use for RCA parameters.
     */
    void setConfig(RCAConfiguration config);

    /**
     * Ensure the proper configuration for RCA service.
     *
     * @return true if the config is valid, false otherwise
     */
    boolean checkConfig();

    /**
     * Called to send RCA data.
     *
     * @param rcaData
     *          object that contains the data to be sent.
     */
    void sendRCAData(RCARepresentation rcaData);

    /**
     * Called to send RCA data at once, on the caller's thread. The data is stored and sent to the
     * RCA server before this returns; on success the stored file is removed.
     *
     * @param rcaData
     *          object that contains the data to be sent.
     * @throws IOException if the data could not be stored or the request failed
     * @throws RCAHttpRequestException if the RCA server did not accept the data
     */
    void sendRCADataSynchronous(RCARepresentation rcaData) throws IOException, RCAHttpRequestException;

    /**
     * Check if number of bytes stored exceeds RCA storage quota
     *
     * @return True if number of bytes stored exceeds RCA storage quota
     */
    boolean isStorageMaxSize();
}
