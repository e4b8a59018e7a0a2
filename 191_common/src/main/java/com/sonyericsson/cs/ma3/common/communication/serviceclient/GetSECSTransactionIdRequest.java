package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.velnenor.cs.ma.domain.device.DeviceID;

/**
 * Asks for a SECS transaction id, used to sign an operation with the activation dongle. The usage
 * information (client, connection time and device) is sent for accounting.
 */
public class GetSECSTransactionIdRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The authentication certificate of the activation dongle. */
    private final String aAuthCert;

    /** The id of the client. */
    private final String aClientId;

    /** The time the phone was connected. */
    private final long aPhoneConnectedTime;

    /** The device id (IMEI or MEID, with check digit), <code>null</code> if unknown. */
    private final String aDeviceId;

    /**
     * Creates the request.
     *
     * @param pAuthCert the authentication certificate of the activation dongle
     * @param pClientId the id of the client
     * @param pPhoneConnectedTime the time the phone was connected
     * @param pDeviceId the id of the device, may be <code>null</code>
     */
    public GetSECSTransactionIdRequest(String pAuthCert, String pClientId, long pPhoneConnectedTime,
            DeviceID<?> pDeviceId) {
        aAuthCert = pAuthCert;
        aClientId = pClientId;
        aPhoneConnectedTime = pPhoneConnectedTime;
        // Sent as text, the device id types are not serializable.
        aDeviceId = pDeviceId != null ? pDeviceId.toStringWithCheckDigit() : null;
    }

    /**
     * Gets the authentication certificate of the activation dongle.
     *
     * @return the authentication certificate
     */
    public String getAuthCert() {
        return aAuthCert;
    }

    /**
     * Gets the id of the client.
     *
     * @return the client id
     */
    public String getClientId() {
        return aClientId;
    }

    /**
     * Gets the time the phone was connected.
     *
     * @return the phone connected time
     */
    public long getPhoneConnectedTime() {
        return aPhoneConnectedTime;
    }

    /**
     * Gets the device id (IMEI or MEID, with check digit).
     *
     * @return the device id, <code>null</code> if unknown
     */
    public String getDeviceId() {
        return aDeviceId;
    }
}
