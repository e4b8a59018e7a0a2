package com.velnenor.cs.device.io.bhq.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceException;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.device.RestartOperation;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.sonyericsson.cs.ma.tess.api.statistics.StatisticsUtil;
import com.velnenor.cs.device.io.bhq.BHQProtocol;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the content-refresh service on a BHQ device. It follows the same path as customize but
 * without resetting counters: it opens the configured SDR file, restarts the device while
 * uploading it, records the file's Id and version, and shuts the protocol down on the new channel.
 * Any Exception raised along the way yields SERVICE_FAILED.
 */
public class BHQSUCR implements GenericServiceLogic {

    private static final String SDR_FILE = "cSDR";

    /**
     * Evaluates to 60000 and bounds the restart in restartAndGetNewChannel.
     */
    private static final long MAX_RESTART_TIME_FTM = 60 * 1000L;

    private BHQProtocol aBHQProtocol;
    /**
     * Holds the context's channel until restartDevice replaces it with the post-restart channel.
     */
    private GenericChannel aChannel;

    public BHQSUCR() {
        // Looks up the protocol through this class's own bundle context.
        BundleContext tBC = FrameworkUtil.getBundle(getClass()).getBundleContext();

        ProtocolServiceUtility psu = new ProtocolServiceUtility(tBC);

        aBHQProtocol = psu.getProtocolService("PROTOCOL_BHQ", BHQProtocol.class);
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult rResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        aChannel = context.getChannel();
        InputStream tSDRInputStream = null;
        // Fetched outside the try, so a failure here propagates to the caller rather than
        // producing SERVICE_FAILED.
        TessFile tSDRFile = config.getAttribute(TessFile.class, SDR_FILE);

        try {
            // No counter reset happens before the restart in this service.
            tSDRInputStream = config.getInputStream(tSDRFile);

            restartDevice(context, tSDRInputStream, tSDRFile.getFileSize());
            // Stored after the restart completes. Errors are swallowed inside.
            storeStatisticsAfter(context.getStatistics(), tSDRFile);
            // Shuts down on the channel obtained from the restart.
            aBHQProtocol.shutdown(aChannel);

            rResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        catch (Exception e) {
            rResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        finally {
            // Closed only here, because the upload inside the restart operation still needs the
            // stream.
            StreamUtils.closeInputStream(tSDRInputStream);
        }

        return rResult;
    }

    private void restartDevice(ExecutingContext context, final InputStream pSDRInputStream, final long pSize) throws ServiceException {

        // The upload is deferred to the restart operation. Because aChannel is assigned only when
        // this call returns, the operation sees the earlier channel if it runs inside the call.
        aChannel = context.restartAndGetNewChannel(new RestartOperation() {
            @Override
            public void execute() throws ServiceException {
                try {
                    aBHQProtocol.sendSDRFile(aChannel, pSDRInputStream, pSize);
                }
                catch (IOException e) {
                    // Only the message of the IOException is carried into the ServiceException.
                    throw new ServiceException(e.getMessage());
                }
            }
        },
                MAX_RESTART_TIME_FTM);
    }

    private void storeStatisticsAfter(StatisticsUtil pStatisticsUtil, TessFile pSDRFile) {
        try {
            // Reads the file's Id property and version and stores them as the SW1 software-after
            // statistic.
            String tId = pSDRFile.getProperty("Id");
            String tVersion = pSDRFile.getVersion();

            pStatisticsUtil.storeSoftwareAfter(StatisticsUtil.SoftwareComponent.SW1,
                    tId,
                    tVersion);
        }
        catch (Exception e) {
            // Statistics failures do not affect the service result
        }
    }

}
