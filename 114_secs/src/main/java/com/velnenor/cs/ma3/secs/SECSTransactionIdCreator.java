package com.velnenor.cs.ma3.secs;

import java.io.IOException;

/**
 *
 * An interface for creating SECS transaction IDs.
 * <p>
 */
public interface SECSTransactionIdCreator {

    /**
     * Creates a new SECS transaction id.
     *
     * @param userId the identifier of the current user
     * @param serviceId the identifier of the service from which the request is performed
     *
     * @return a new transaction id
     *
     * @throws SECSAuthorizationException when the client is not authorized to get a transaction id
     * @throws IOException in case of an IO error
     * @throws SECSTicketServerException when the ticket server fails
     */
    public SECSTransactionId createId(final String userId, final String serviceId) throws SECSAuthorizationException, IOException, SECSTicketServerException;
}
