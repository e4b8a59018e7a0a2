package com.velnenor.cs.device.io.fxtool.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.servicelogic.SakeException;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSService;
import com.velnenor.cs.ma3.secs.SECSServiceException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.cs.ma3.secs.SECSTransactionIdCreator;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.IOException;

import org.osgi.framework.FrameworkUtil;

/**
 * SAKE (signed authentication) utility of the FxTool service logic. The device's SAKE hello is
 * signed by the SECS server for the purpose of the service, and the signed device certificate is
 * handed back to the device, which then performs the lock reset that the purpose grants.
 */
class FxToolSakeServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * SECS service ids (purposes) of the SAKE transactions, named like the SecsAction values of
     * the SECS server.
     */
    private static final String SECS_SERVICE_MULTIPLE_LOCK_RESET = "MLR";
    private static final String SECS_SERVICE_THEFT_PROTECTION_UNLOCK = "TPU";

    /**
     * Resets the locks of the device (factory reset protection and remote lock are set to
     * unlocked) through a SAKE authentication with the multiple lock reset purpose.
     *
     * @param pChannel the fxtool channel
     * @param pProtocol the fxtool protocol
     * @param pDeviceId the device id (IMEI) the SECS server signs for
     * @throws IOException if the communication with the device fails
     * @throws SakeException if the SECS server refuses or fails to sign
     */
    public void multipleLockReset(FxToolChannel pChannel, FxToolProtocol pProtocol, String pDeviceId)
            throws IOException, SakeException {
        sakeAuthenticate(pChannel, pProtocol, pDeviceId, SECS_SERVICE_MULTIPLE_LOCK_RESET);
    }

    /**
     * Resets the factory reset protection of the device through a SAKE authentication with the
     * theft protection unlock purpose.
     *
     * @param pChannel the fxtool channel
     * @param pProtocol the fxtool protocol
     * @param pDeviceId the device id (IMEI) the SECS server signs for
     * @throws IOException if the communication with the device fails
     * @throws SakeException if the SECS server refuses or fails to sign
     */
    public void resetFactoryResetProtection(FxToolChannel pChannel, FxToolProtocol pProtocol, String pDeviceId)
            throws IOException, SakeException {
        sakeAuthenticate(pChannel, pProtocol, pDeviceId, SECS_SERVICE_THEFT_PROTECTION_UNLOCK);
    }

    private void sakeAuthenticate(FxToolChannel pChannel, FxToolProtocol pProtocol, String pDeviceId,
            String pServiceId) throws IOException, SakeException {
        OSGiServiceLookUpUtil vServiceLookUp = new OSGiServiceLookUpUtil(
                FrameworkUtil.getBundle(getClass()).getBundleContext());
        SECSTransactionIdCreator vTransIdCreator = vServiceLookUp.getService(SECSTransactionIdCreator.class);
        SECSService vService = vServiceLookUp.getService(SECSService.class);

        aLogger.debug("Requesting SAKE hello from device");
        byte[] vSakeHello = pProtocol.getSakeHello(pChannel);

        byte[] vSakeDeviceCert;
        try {
            SECSTransactionId vTransactionId = vTransIdCreator.createId(vService.getAuthCert(), pServiceId);
            aLogger.debug("Signing SAKE hello (" + pServiceId + ")");
            vSakeDeviceCert = vService.sakeAuthenticate(vSakeHello, pDeviceId, vTransactionId.getTransactionId(),
                    vTransactionId.getTransactionIdSignature()).getSECSData();
        } catch (SECSServiceException | SECSAuthorizationException | SECSTicketServerException pEx) {
            // The FxTool service logic utils declare only SakeException for the signing step.
            throw new SakeException(pEx);
        }

        // The device is touched again only after signing succeeded.
        aLogger.debug("Sending SAKE device certificate to device");
        pProtocol.verifySakeDeviceCert(vSakeDeviceCert, pChannel);
    }
}
