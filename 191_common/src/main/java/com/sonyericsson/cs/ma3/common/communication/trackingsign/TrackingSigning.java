package com.sonyericsson.cs.ma3.common.communication.trackingsign;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrackingIdentifier;
import com.sonyericsson.cs.ma3.common.security.Crypt;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Calculates the signature of the tracking data of a statistic execution, so that the server can
 * tell whether the data was changed after the execution: the message digest (see
 * {@link Crypt#getMessageDigest(byte[])}) of the device, service and tracking identifier fields,
 * as lower case hex.
 */
public final class TrackingSigning {

    /** Digits of the hex text. */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Private constructor, only static methods.
     */
    private TrackingSigning() {
        // Nothing to do
    }

    /**
     * Calculates the signature of the tracking data of an execution: device (IMEI, MEID, model,
     * product, dongle and CIDs), service (script, domain, result) and time of the execution, and
     * its tracking identifiers. The device software information is not covered.
     *
     * @param pExecution the execution
     * @return the signature, as lower case hex
     * @throws IllegalStateException if the platform lacks the digest algorithm
     */
    public static String calculateSignature(DataStatisticExecution pExecution) {
        StringBuilder vData = new StringBuilder();
        append(vData, pExecution.getIMEI());
        append(vData, pExecution.getMEID());
        append(vData, pExecution.getModel());
        append(vData, pExecution.getProductId());
        append(vData, pExecution.getDongleId());
        append(vData, pExecution.getCid());
        append(vData, pExecution.getOtpCid());
        append(vData, Long.valueOf(pExecution.getScriptId()));
        append(vData, Long.valueOf(pExecution.getScriptVersion()));
        append(vData, Long.valueOf(pExecution.getDomainId()));
        append(vData, Integer.valueOf(pExecution.getResult()));
        append(vData, Long.valueOf(pExecution.getCreationDate()));
        append(vData, Integer.valueOf(pExecution.getCreatedOnClientTimeZoneOffset()));
        List<TrackingIdentifier> vIdentifiers = pExecution.getTrackingIdentifiers();
        if (vIdentifiers != null) {
            for (TrackingIdentifier vIdentifier : vIdentifiers) {
                append(vData, vIdentifier.getCategory());
                append(vData, vIdentifier.getValue());
                append(vData, vIdentifier.getContext());
            }
        }
        try {
            return toHex(Crypt.getMessageDigest(vData.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Message digest not supported", e);
        }
    }

    /**
     * Appends a value as "&lt;length&gt;:&lt;text&gt;;" ("~;" for <code>null</code>), so that no
     * two different sets of values give the same text.
     */
    private static void append(StringBuilder pData, Object pValue) {
        if (pValue == null) {
            pData.append("~;");
        } else {
            String vText = pValue.toString();
            pData.append(vText.length()).append(':').append(vText).append(';');
        }
    }

    /**
     * Converts bytes to lower case hex.
     */
    private static String toHex(byte[] pBytes) {
        char[] vHex = new char[pBytes.length * 2];
        for (int i = 0; i < pBytes.length; i++) {
            vHex[2 * i] = HEX_DIGITS[(pBytes[i] >> 4) & 0x0F];
            vHex[2 * i + 1] = HEX_DIGITS[pBytes[i] & 0x0F];
        }
        return new String(vHex);
    }
}
