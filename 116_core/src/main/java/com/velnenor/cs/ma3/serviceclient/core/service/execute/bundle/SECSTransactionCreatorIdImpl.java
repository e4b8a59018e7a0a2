/*
 * Produces SECS transaction IDs by asking a communication manager for a SECS ticket, holding the
 * manager given at construction for every createId call.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.cs.ma3.secs.SECSTransactionIdCreator;
import com.velnenor.swup.communication.manager.CommunicationManager;

import java.io.IOException;

/**
 * Class SECSTransactionCreatorIdImpl implements SECSTransactionIdCreator.
 */
public class SECSTransactionCreatorIdImpl implements SECSTransactionIdCreator {

    /**
     * communicationmanager.
     */
    private CommunicationManager aCommunicationManager;

    /**
     * Constructor for SECSTransactionCreatorId.
     * @param aCom swup communicationmanager
     */
    public SECSTransactionCreatorIdImpl(CommunicationManager aCom) {
        // Only stored here; no ticket request happens until createId is called.
        this.aCommunicationManager = aCom;

    }

    public SECSTransactionId createId(String programId, String serialNumber)
            throws IOException, SECSAuthorizationException, SECSTicketServerException {
        // The ticket returned for the program ID and serial number is the transaction ID itself;
        // any exception from the request propagates unchanged, as nothing here catches it.
        return aCommunicationManager.getSecsTicket(programId, serialNumber);

    }

}
