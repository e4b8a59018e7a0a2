package com.velnenor.swup.rca.api;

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
     * Check if number of bytes stored exceeds RCA storage quota
     *
     * @return True if number of bytes stored exceeds RCA storage quota
     */
    boolean isStorageMaxSize();
}
