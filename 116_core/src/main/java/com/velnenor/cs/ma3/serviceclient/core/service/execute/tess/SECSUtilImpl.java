/*
 * Checks before a SECS operation that an activation dongle is present and that the server accepts
 * it, and records the outcome in the session statistics. ensureDongleReady runs its steps in
 * order: it finds the SECS service through OSGi, asks whether a dongle is available, then asks the
 * server for the current dongle id. Each failure stops it with a ServiceRuntimeException.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.sonyericsson.cs.ma.tess.api.secs.SECSUtil;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma3.secs.SECSService;
import com.velnenor.cs.ma3.secs.SECSServiceException;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionStats;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.IOException;

/**
 * Implementation of the {@link SECSUtil} interface that uses the MA3 SECS interface.
 */
public class SECSUtilImpl implements SECSUtil {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DeviceUnitSessionStats aStatistics;

    /**
     * Creates a new {@code SECSUtilImpl} instance.
     *
     * @param statistics
     *            statistics used to save information about the dongle if available.
     */
    public SECSUtilImpl(DeviceUnitSessionStats statistics) {
        aStatistics = statistics;
    }

    @Override
    public void ensureDongleReady() throws ServiceRuntimeException {
        // The service is fetched anew on each call. If none is found, the method throws before
        // touching the statistics.
        SECSService secsService =
                ((OSGiServiceLookUp) new OSGiServiceLookUpUtil(getClass())).getService(SECSService.class);

        if (secsService == null) {
            throw new ServiceRuntimeException("Service Unavailable: " + SECSService.class);
        }

        boolean dongleAvailable = true;
        try {
            dongleAvailable = secsService.isDongleAvailable();
        } catch (IOException e1) {
            aLogger.debug("Exception when iterating available certificates on host");
            throw new ServiceRuntimeException(ServiceResultType.NO_ACTIVATION_DONGLE,
                    "Failed to determine if activation dongle is present.", e1);
        }

        if (!dongleAvailable) {
            aStatistics.setResult(-32);
            throw new ServiceRuntimeException(ServiceResultType.NO_ACTIVATION_DONGLE,
                    "Missing activation dongle.", null);
        }

        String currentDongleId;
        try {
            currentDongleId = secsService.checkServer();
            // The id returned by the server is stored only when the check succeeds.
            aStatistics.setDongleID(currentDongleId);
        } catch (SECSServiceException e) {
            aStatistics.setResult(-32);
            StringBuilder exceptionMessage = new StringBuilder(
                    "Failed to get the current activation dongle id from the server.");
            String displayMessage = e.getDisplayableMessage();
            // The server's displayable text is appended on a new line only when it has
            // non-whitespace content.
            if (displayMessage != null && !displayMessage.trim().isEmpty()) {
                exceptionMessage.append("\n").append(displayMessage);
            }
            throw new ServiceRuntimeException(ServiceResultType.BACKEND_COMMUNICATION_FAILED,
                    exceptionMessage.toString(), e);
        }
    }
}
