/*
 * Runs a software update over the SFI protocol by streaming two zipped images to a device. The
 * file system archive and the application software archive are named by configuration attributes;
 * every file system entry is sent first, the device is then restarted into flash mode, and every
 * application entry is sent after that. Statistics are recorded only once all sends succeed. The
 * aChannel field carries the current device channel between execute and its helpers, and the
 * restart replaces it with a new channel. Any exception ends the run as SERVICE_FAILED, and both
 * input streams are closed either way.
 */
package com.velnenor.cs.device.io.sfi.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceException;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.device.RestartOperation;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.sonyericsson.cs.ma.tess.api.statistics.StatisticsUtil;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.sfi.SFIProtocol;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Class that implements the SOFTWARE_UPDATE ServiceLogic for the SFI protocol.
 */
public class SFISU implements GenericServiceLogic {
    private static final String FS_FILE_KEY = "cFS";
    private static final String APPSW_FILE_KEY = "cAPP_SW";

    /**
     * 60 * 1000 = 60000, passed to restartAndGetNewChannel as the time allowed for the restart.
     */
    private static final long TIMEOUT = 60 * 1000;

    private SFIProtocol aSFIProtocol;
    /**
     * Set from the context at the start of each execute and overwritten by the restart, so
     * anything sent after restartDeviceInFlashMode goes over the new channel.
     */
    private GenericChannel aChannel;

    // File indexes used for the file system zip entries, in entry order
    private static final int[] FS_FILE_SEQUENCE = new int[] { 0, 1, 3, 2 };

    /**
     * Resolves the protocol service through the bundle context of this class, so an instance must
     * be created from a started OSGi bundle.
     */
    public SFISU() {
        BundleContext context = FrameworkUtil.getBundle(this.getClass())
                .getBundleContext();
        ProtocolServiceUtility protoUtility = new ProtocolServiceUtility(
                context);
        aSFIProtocol = protoUtility.getProtocolService(
                "PROTOCOL_SFI", SFIProtocol.class);
    }

    public ServiceResult execute(ExecutingContext aContext,
            ExecutingServiceConfig aConfig) {
        // Every path that returns replaces this value: the try ends in SUCCESSFUL, or the catch
        // sets SERVICE_FAILED.
        ServiceResult result = new ServiceResult(
                ServiceResultType.NOT_APPLICABLE);

        aChannel = aContext.getChannel();

        InputStream fsStream = null;
        InputStream appswStream = null;

        TessFile fsFile = aConfig.getAttribute(TessFile.class,
                FS_FILE_KEY);

        TessFile appswFile = aConfig.getAttribute(TessFile.class,
                APPSW_FILE_KEY);

        try {
            // If opening the second stream throws, the first is still closed in finally because it
            // has already been assigned.
            fsStream = aConfig.getInputStream(fsFile);
            appswStream = aConfig.getInputStream(appswFile);
            ZipInputStream fsZipStream = new ZipInputStream(fsStream);
            ZipInputStream appswZipStream = new ZipInputStream(appswStream);

            // Send every file system entry from the zip
            sendFSZipFile(aChannel, fsZipStream);

            // The order is required: file system entries go over the original channel, and
            // application entries go over the channel that the restart returns.
            restartDeviceInFlashMode(aContext);

            // Send the application software entries from the zip
            sendAPPSWZipFile(aChannel, appswZipStream);

            storeStatisticsAfter(aContext.getStatistics(), appswFile);

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            // The exception is stored in the result, so the caller can see why the update stopped.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        } finally {
            StreamUtils.closeInputStream(fsStream);
            StreamUtils.closeInputStream(appswStream);
        }

        return result;
    }

    private void restartDeviceInFlashMode(ExecutingContext aContext)
            throws ServiceException {
        // The operation reads the aChannel field at the moment it runs, and the field is only
        // replaced after restartAndGetNewChannel returns.
        aChannel = aContext.restartAndGetNewChannel(new RestartOperation() {
            @Override
            public void execute() throws ServiceException {
                try {
                    aSFIProtocol.enterFlashMode(aChannel);
                } catch (ChannelException e) {
                    // Only the message of the ChannelException is carried into the
                    // ServiceException.
                    throw new ServiceException(e.getMessage());
                }
            }
        }, TIMEOUT);
    }

    /**
     * The parameter shadows the field; execute passes the field's value after the restart, so both
     * refer to the new channel.
     */
    private void sendAPPSWZipFile(GenericChannel aChannel,
            ZipInputStream appswZipStream) throws IOException,
            LocalIoException, ChannelException {
        ZipEntry appswEntry = appswZipStream.getNextEntry();
        while (appswEntry != null) {
            // Every entry is sent as an AP image whatever its name; getSize is -1 when the zip
            // header records no size, and that value is passed on unchanged.
            aSFIProtocol.sendFile(aChannel, appswZipStream,
                    SFIProtocol.FILETYPE_AP_IMAGE, appswEntry.getSize());
            appswEntry = appswZipStream.getNextEntry();
        }

        appswZipStream.closeEntry();
    }

    private void sendFSZipFile(GenericChannel aChannel,
            ZipInputStream fsZipStream) throws IOException, LocalIoException,
            ChannelException {
        // The nth entry gets FS_FILE_SEQUENCE[n]: entries one to four go out as types 0, 1, 3 and
        // 2. A fifth entry indexes past the four-element array and throws
        // ArrayIndexOutOfBoundsException, which execute turns into SERVICE_FAILED. An empty zip
        // sends nothing.
        int index = 0;

        ZipEntry fsEntry = fsZipStream.getNextEntry();
        while (fsEntry != null) {
            // sendFile reads from the zip stream, which yields only the bytes of the current entry
            // until getNextEntry moves on.
            aSFIProtocol.sendFile(aChannel, fsZipStream,
                    FS_FILE_SEQUENCE[index], fsEntry.getSize());
            index++;
            fsEntry = fsZipStream.getNextEntry();
        }

        fsZipStream.closeEntry();
    }

    private void storeStatisticsAfter(StatisticsUtil aStatsUtil,
            TessFile aPatchFile) {
        try {
            // The values come from the application software file: its Id property and its version
            // are recorded as SW1 after the update.
            String patchId = aPatchFile.getProperty("Id");
            String basebandVersion = aPatchFile.getVersion();
            aStatsUtil.storeSoftwareAfter(
                    StatisticsUtil.SoftwareComponent.SW1, patchId,
                    basebandVersion);
        } catch (Exception e) {
            // Statistics failures do not affect the update result
        }
    }

}
