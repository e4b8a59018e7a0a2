/*
 * Runs the customize service on a BHQ device. It reads the SDR file named in the service config,
 * resets the protocol counters, and restarts the device while sending that file. It then stores
 * the file's Id and version as a statistic and shuts the protocol down on the channel returned by
 * the restart. Any Exception raised in these steps becomes a SERVICE_FAILED result.
 */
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

public class BHQCUST implements GenericServiceLogic {

    private static final String SDR_FILE = "cSDR";

    /**
     * 60 * 1000 gives 60000, which is passed to restartAndGetNewChannel as the limit for the
     * restart.
     */
    private static final long MAX_RESTART_TIME_FTM = 60 * 1000L;

    private BHQProtocol aBHQProtocol;
    /**
     * Reassigned on each run, first to the context's channel and then to the channel returned
     * after the restart.
     */
    private GenericChannel aChannel;

    public BHQCUST() {
        // Resolves the protocol through the context of the bundle that loaded this class, so the
        // class must come from an OSGi bundle.
        BundleContext tBC = FrameworkUtil.getBundle(getClass()).getBundleContext();

        ProtocolServiceUtility psu = new ProtocolServiceUtility(tBC);

        aBHQProtocol = psu.getProtocolService("PROTOCOL_BHQ", BHQProtocol.class);
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult rResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        aChannel = context.getChannel();
        InputStream tSDRInputStream = null;
        // Read before the try block, so anything thrown here leaves execute instead of becoming
        // SERVICE_FAILED.
        TessFile tSDRFile = config.getAttribute(TessFile.class, SDR_FILE);

        try {
            tSDRInputStream = config.getInputStream(tSDRFile);
            // Only this service resets the counters, and it does so on the pre-restart channel
            // before the file is sent.
            aBHQProtocol.resetCounters(aChannel);

            restartDevice(context, tSDRInputStream, tSDRFile.getFileSize());
            // Runs only after the restart has returned, and it swallows its own errors, so it
            // never changes the result.
            storeStatisticsAfter(context.getStatistics(), tSDRFile);
            // Uses the channel set by restartDevice, not the one taken from the context.
            aBHQProtocol.shutdown(aChannel);

            rResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        catch (Exception e) {
            rResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        finally {
            // The stream must stay open through the restart, because the restart operation reads
            // from it. It is closed here on both success and failure.
            StreamUtils.closeInputStream(tSDRInputStream);
        }

        return rResult;
    }

    private void restartDevice(ExecutingContext context, final InputStream pSDRInputStream, final long pSize) throws ServiceException {

        // The anonymous operation reads aChannel when it runs. The field is reassigned only after
        // this call returns, so an upload run during the call goes over the pre-restart channel.
        aChannel = context.restartAndGetNewChannel(new RestartOperation() {
            @Override
            public void execute() throws ServiceException {
                try {
                    aBHQProtocol.sendSDRFile(aChannel, pSDRInputStream, pSize);
                }
                catch (IOException e) {
                    // IOException is turned into the ServiceException this operation may throw,
                    // keeping only its message.
                    throw new ServiceException(e.getMessage());
                }
            }
        },
                MAX_RESTART_TIME_FTM);
    }

    private void storeStatisticsAfter(StatisticsUtil pStatisticsUtil, TessFile pSDRFile) {
        try {
            // The Id property and version of the SDR file are recorded as the SW1 software-after
            // value.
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
