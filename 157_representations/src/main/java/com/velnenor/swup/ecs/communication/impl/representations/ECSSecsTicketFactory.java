package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.ticket.SecsTicketRepresentation;
import com.velnenor.cs.ma3.secs.SECSTransactionId;

/**
 * Creates {@link SECSTransactionId}
 */
public class ECSSecsTicketFactory {

    /**
     * The transaction id and its signature of the ticket; the signature is a copy, so the ticket
     * stays unchanged.
     */
    public static SECSTransactionId create(SecsTicketRepresentation pRepresentation) {
        return new SECSTransactionId(pRepresentation.getTransactionId(), pRepresentation.getTransactionIdSign());
    }
}
