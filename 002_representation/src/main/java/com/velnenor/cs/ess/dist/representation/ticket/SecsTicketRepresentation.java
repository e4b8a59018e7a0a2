/*
 * Carries a transaction ID with a signature of it, as a value object that JAXB writes as a
 * secs-ticket element. The signature bytes are copied on the way in and on the way out, so callers
 * never share the stored array. Equality, hashing and toString use the array's contents rather
 * than its identity.
 */
package com.velnenor.cs.ess.dist.representation.ticket;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Arrays;
import java.util.Objects;

@XmlRootElement(name = "secs-ticket")
@XmlType(propOrder = {"transactionId", "transactionIdSign"})
public class SecsTicketRepresentation {

    @XmlElement(name = "transactionId")
    private final String transactionId;

    // JAXB maps a byte array to base64 text in the XML.
    @XmlElement(name = "transactionIdSign")
    private final byte[] transactionIdSign;

    protected SecsTicketRepresentation() {
        transactionId = null;
        transactionIdSign = null;
    }

    public SecsTicketRepresentation(final String aTransactionId, final byte[] aTransactionIdSign) {
        transactionId = aTransactionId;
        transactionIdSign = cloneArray(aTransactionIdSign);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public byte[] getTransactionIdSign() {
        // Each call returns a fresh copy, so changing the result leaves this ticket unchanged.
        return cloneArray(transactionIdSign);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SecsTicketRepresentation other = (SecsTicketRepresentation) obj;
        return Objects.equals(transactionId, other.transactionId) && Objects.deepEquals(transactionIdSign, other.transactionIdSign);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the array's contents, which matches the deepEquals check, so
        // equal signatures give equal hashes.
        return Objects.hash(transactionId, Arrays.hashCode(transactionIdSign));
    }

    @Override
    public String toString() {
        return String.format("SecsTicketRepresentation [transactionId=%s, transactionIdSign=%s]", transactionId, Arrays
                        .toString(transactionIdSign));
    }

    // Defensive copy so callers cannot modify the stored signature.
    private static byte[] cloneArray(byte[] array) {
        // A null signature passes through as null instead of failing.
        if (array != null) {
            return array.clone();
        }
        return array;
    }

}
