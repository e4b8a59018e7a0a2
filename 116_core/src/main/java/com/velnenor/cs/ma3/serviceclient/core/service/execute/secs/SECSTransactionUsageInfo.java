package com.velnenor.cs.ma3.serviceclient.core.service.execute.secs;

import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.product.IMEI;
import com.velnenor.cs.ma.domain.product.MEID;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

/**
 * Data used for accounting purposes of SECS transaction IDs.
 *
 */
public class SECSTransactionUsageInfo {

    private final String aClientId;
    private final long aPhoneConnectedTime;
    private final DeviceID<?> aDeviceId;

    /**
     * Creates a SECSTransactionUsageInfo instance.
     *
     * @param clientId
     *            the client ID.
     * @param phoneConnectedTime
     *            the phone connected time.
     * @param deviceId
     *            the device ID.
     */
    public SECSTransactionUsageInfo(String clientId, long phoneConnectedTime, DeviceID<?> deviceId) {
        aClientId = clientId;
        aPhoneConnectedTime = phoneConnectedTime;
        aDeviceId = deviceId;
    }

    /**
     * Creates a SECSTransactionUsageInfo instance from a service context.
     *
     * @param serviceContext
     *            the service context.
     * @return the new instance or <code>null</code> if the device ID could not be retrieved from the service context.
     */
    public static SECSTransactionUsageInfo create(ServiceContext serviceContext) {
        String clientId = SessionProperties.getInstance().getClientId();

        // IMEI is tried first; MEID is only consulted when no valid IMEI is found, so a device
        // with both is accounted by its IMEI.
        DeviceID<?> deviceId = IMEI.createImeiIfValid(serviceContext.getIdentiferValue("IMEI"));
        if (deviceId == null) {
            deviceId = MEID.createMeidIfValid(serviceContext.getIdentiferValue("MEID"));
            if (deviceId == null) {
                // Null instead of an exception: callers must handle a missing usage info when
                // neither identifier is valid.
                return null;
            }
        }

        // The connection time is read after the device check, so the statistic collector is not
        // touched when null is returned.
        long phoneConnectedTime = serviceContext.getTrackingCollector().getConnectionTime();

        return new SECSTransactionUsageInfo(clientId, phoneConnectedTime, deviceId);
    }

    /**
     * Creates a SECSTransactionUsageInfo instance from the connection time and the device ID.
     *
     * @param connectionTime
     *            the connection time.
     * @param deviceIdentifierValue
     *            the device identifier value.
     * @return the new instance or <code>null</code> if the device ID could not be retrieved.
     */
    public static SECSTransactionUsageInfo create(long connectionTime, String deviceIdentifierValue) {
        String clientId = SessionProperties.getInstance().getClientId();

        // The same value is tried as an IMEI and then as an MEID, so a caller need not know which
        // kind of identifier it holds.
        DeviceID<?> deviceId = IMEI.createImeiIfValid(deviceIdentifierValue);
        if (deviceId == null) {
            deviceId = MEID.createMeidIfValid(deviceIdentifierValue);
            if (deviceId == null) {
                // Null when the value is neither a valid IMEI nor a valid MEID, matching the
                // service-context overload.
                return null;
            }
        }

        return new SECSTransactionUsageInfo(clientId, connectionTime, deviceId);
    }

    /**
     * @return the client ID.
     */
    public String getClientId() {
        return aClientId;
    }

    /**
     * @return the phone connected time.
     */
    public long getPhoneConnectedTime() {
        return aPhoneConnectedTime;
    }

    /**
     * @return the primary device ID.
     */
    public DeviceID<?> getDeviceId() {
        return aDeviceId;
    }
}
