package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.IYubiKeyService;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma3.secs.SECSService;
import com.velnenor.cs.ma3.secs.SECSServiceException;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.cs.uac.UACHelper;
import com.velnenor.swup.communication.manager.CommunicationManager;

import java.io.IOException;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Performs Activation Dongle server communication, keeping track of any received data.
 */
public class SECSUtil {
    private final DeviceUnitSessionTracking aTrackingCollector;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * How often a new access token is checked at the server, in milliseconds.
     */
    private static final long TOKEN_VALIDATION_INTERVAL = 5 * 60 * 1000L;

    /**
     * Class constructor.
     * 
     * @param aTrackingCollector
     *            The tracking collector to which data received will be added.
     */
    public SECSUtil(DeviceUnitSessionTracking aTrackingCollector) {
        this.aTrackingCollector = aTrackingCollector;
    }

    /**
     * Ensures that the host has the activation dongle software installed and an
     * activation dongle available. If this is not the case the method fails-fast
     * and throws exception without communicating with the server. Otherwise
     * the server is checked and the current activation dongle id retrieved.
     * The dongle id is tracked in the tracking collector.
     * 
     * @throws ServiceRuntimeException
     *             if this method fails for some reason
     */
    public void ensureDongleReady() {

        // The lookup runs on every call, so a service that is registered after construction is
        // still picked up.
        OSGiServiceLookUp lookUp = new OSGiServiceLookUpUtil(getClass());
        SECSService service = lookUp.getService(SECSService.class);
        // If no SECSService is registered, this fails before any result code is written to the
        // tracking collector.
        if (service == null) {
            throw new ServiceRuntimeException("Service Unavailable: " + SECSService.class);
        }

        try {
            // The checks run from the least specific to the most specific: software first, then
            // dongle presence, and only then the server call.
            if (!service.isDongleSoftwareInstalled()) {
                // The result code is written before the throw, so the tracking collector holds it
                // even though the caller only sees the exception.
                aTrackingCollector
                        .setResult(23);
                throw new ServiceRuntimeException(
                        ServiceResultType.ACTIVATION_DONGLE_SOFTWARE_NOT_FOUND,
                        "Activation Dongle software is not installed. Activation Dongle unavailable.",
                        null);
            }
            if (!service.isDongleAvailable()) {
                // Report differently based on whether admin mode is supported or not.
                if (!UACHelper.getInstance().isAdminModeSupported()) {
                    aTrackingCollector
                            .setResult(22);
                    throw new ServiceRuntimeException(
                            ServiceResultType.ACTIVATION_DONGLE_NOT_FOUND_USER_NOT_ADMIN,
                            "User not admin. Activation Dongle unavailable.", null);
                } else {
                    aTrackingCollector
                            .setResult(-32);
                    throw new ServiceRuntimeException(ServiceResultType.NO_ACTIVATION_DONGLE,
                            "Activation Dongle unavailable.", null);
                }
            }
        } catch (IOException e) {
            aLogger.debug("Exception when iterating available certificates on host");
            throw new ServiceRuntimeException(ServiceResultType.NO_ACTIVATION_DONGLE,
                    "Failed to determine if activation dongle is present.", e);
        }

        try {
            // The dongle id is stored only when checkServer returns without an exception.
            String dongleId = service.checkServer();
            aTrackingCollector.setDongleID(dongleId);
        } catch (SECSServiceException e) {
            aTrackingCollector.setResult(-32);
            StringBuilder errorMessage = new StringBuilder(
                    "Failed to get the current activation dongle id from the server.");
            String error = e.getDisplayableMessage();
            // A blank displayable message adds nothing, so it is left out and the message stays a
            // single line.
            if (error != null && !error.trim().isEmpty()) {
                errorMessage.append("\n" + error);
            }
            throw new ServiceRuntimeException(ServiceResultType.BACKEND_COMMUNICATION_FAILED,
                    errorMessage.toString(), e);
        }

    }

    /**
     * Ensures that the communication manager holds a valid YubiKey access token. If it does not (or
     * a new one is asked for) the user is asked to press the YubiKey, and the one-time password it
     * types is exchanged for an access token at the server, which the manager then holds.
     *
     * @param pCommunicationManager
     *            the manager that holds the access token
     * @param pYubiKeyService
     *            the service that creates the access tokens
     * @param pNewToken
     *            true to ask for a new token even when the held one is valid
     * @param pSilentCheck
     *            true when the check is not asked for by the user (the dialog then offers to skip)
     * @param pAutoRun
     *            true when the check runs on its own (the dialog then offers to skip it from now on)
     * @throws ServiceRuntimeException
     *             USER_CANCELED if the user cancels, BACKEND_COMMUNICATION_SECS_FAILED when offline,
     *             the YubiKey result of the server's refusal (YUBIKEY_NOT_POSSIBLE_TO_VALIDATE when
     *             the password cannot be exchanged otherwise)
     */
    public void ensureYubiKeyReady(CommunicationManager pCommunicationManager, IYubiKeyService pYubiKeyService,
            boolean pNewToken, boolean pSilentCheck, boolean pAutoRun) {
        IYubiKeyToken vToken = pCommunicationManager.getJwtToken();
        if (!pNewToken && vToken.isValid()) {
            return;
        }
        if (pAutoRun && vToken.getSkipAutoRun()) {
            throw new ServiceRuntimeException(ServiceResultType.USER_CANCELED, "YubiKey check skipped by the user.",
                    null);
        }
        if (!pCommunicationManager.isOnline(false)) {
            throw new ServiceRuntimeException(ServiceResultType.BACKEND_COMMUNICATION_SECS_FAILED,
                    "No connection to the server, no access token can be fetched.", null);
        }

        InputOtpDialog[] vDialog = new InputOtpDialog[1];
        Display vDisplay = Display.getDefault();
        vDisplay.syncExec(() -> {
            vDialog[0] = new InputOtpDialog(vDisplay.getActiveShell(), pSilentCheck, pAutoRun);
            vDialog[0].open();
        });
        if (vDialog[0].getReturnCode() != Window.OK) {
            if (vDialog[0].getSkipAutoRun()) {
                vToken.setSkipAutoRun();
            }
            throw new ServiceRuntimeException(ServiceResultType.USER_CANCELED, "YubiKey check canceled by the user.",
                    null);
        }
        aLogger.debug("YubiKey one-time password read, " + vDialog[0].getOtp().length() + " characters");
        try {
            String vAccessToken = pCommunicationManager.requestAccessToken(vDialog[0].getOtp(),
                    SessionProperties.getInstance().getInstallationId());
            pCommunicationManager.setJwtToken(pYubiKeyService.createNewToken(vAccessToken,
                    TOKEN_VALIDATION_INTERVAL));
        } catch (Exception e) {
            ServiceResultType vResultType = pYubiKeyService.getServiceResultType(e);
            if (vResultType == null) {
                vResultType = ServiceResultType.YUBIKEY_NOT_POSSIBLE_TO_VALIDATE;
            }
            // A held token stays; without one, the refusal is what the token tells.
            if (!vToken.hasToken()) {
                vToken.setInvalid(vResultType);
            }
            throw new ServiceRuntimeException(vResultType,
                    "The one-time password could not be exchanged for an access token.", e);
        }
    }
}
