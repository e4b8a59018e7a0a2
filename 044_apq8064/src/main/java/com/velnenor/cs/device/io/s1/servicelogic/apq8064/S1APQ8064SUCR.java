/*
 * Runs one content-update-with-erase flash session against a device and turns the outcome into a
 * single ServiceResult. execute first lets the base class prepare the channel and loader. It then
 * raises the flash-in-progress flag and sends the system partition image and the boot image. Next
 * it sends an archive from the application software file listing those two paths, then the FSP
 * archive restricted to its SIMLOCK and B2B tags, and for red units an optional E-label archive.
 * Finally it writes the startup and timestamp records inside an open/close TA pair and shuts the
 * protocol down. Every thrown Exception is mapped to a result type instead of escaping. The
 * context and config are kept in fields, so storeTracking only works after execute has run.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

class S1APQ8064SUCR extends S1APQ8064ServiceLogic {

    /**
     * Set only by execute and read by storeTracking; both stay null until execute is called.
     */
    private ExecutingServiceConfig aExecutingServiceConfig;
    private ExecutingContext aExecutingContext;

    S1APQ8064SUCR(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * Leaves the base class to look up the protocol through OSGi and the utilities through their
     * factory.
     */
    S1APQ8064SUCR() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext aContext,
        ExecutingServiceConfig aServiceConfig) {
        aExecutingContext = aContext;
        aExecutingServiceConfig = aServiceConfig;
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Must come first: it binds the context, channel and identification that log,
            // getChannel and getIdentifiers return. UPDATE_CONTENT_ERASE is what lets red units,
            // not only brown ones, get the loader flag.
            initialize(aContext, aServiceConfig, ServiceType.UPDATE_CONTENT_ERASE);

            log("Sending data to the device...");
            // Raised before any data is sent and lowered only in the finalize block, so a failure
            // anywhere in between returns through a catch with the flag still set.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            // The returned local path is kept so it can be listed in the application archive
            // below.
            String systemPartitionFilePath = getUtils().sendPartitionImage(getChannel(),
                aServiceConfig, getProtocol(),
                aServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"), "SYSTEMPARTITIONIMAGE");
            String bootFilePath = updateBoot(aServiceConfig);

            // Switched on just before the archive transfers and not switched back off here, so the
            // setting stays on the protocol after execute.
            separateHeaderAndPayload(true);
            // Collects the system partition and boot paths into the string array passed with the
            // application software archive.
            List<String> aPath = new ArrayList<String>();
            aPath.add(systemPartitionFilePath);
            aPath.add(bootFilePath);

            getUtils().sendZipFile(getChannel(), aServiceConfig, getProtocol(),
                aServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                aPath.toArray(new String[aPath.size()]));

            List<String> aTagsList = new ArrayList<String>();
            // The tag values found in the FSP file for SIMLOCK and B2B become the string array for
            // the FSP archive transfer.
            aTagsList.addAll(getUtils().getTagValues(aServiceConfig,
                aServiceConfig.getAttribute(ServiceFile.class, "cFSP"),
                new String[] {"SIMLOCK", "B2B" }));
            getUtils().sendZipFile(getChannel(), aServiceConfig, getProtocol(),
                aServiceConfig.getAttribute(ServiceFile.class, "cFSP"),
                aTagsList.toArray(new String[aTagsList.size()]));

            // Red units also get the E-label file, if one is provided
            if (getIdentifiers().getColor() == Color.RED) {
                ServiceFile aServiceFile = aServiceConfig.getAttribute(
                    ServiceFile.class, "cE_LABEL");
                // A red unit without a cE_LABEL attribute skips this step silently, and the
                // transfer gets a null array.
                if (aServiceFile != null) {
                    getUtils().sendZipFile(getChannel(), aServiceConfig, getProtocol(),
                        aServiceFile, null);
                }
            }
            log("...data sent successfully.");

            log("Finalizing service...");
            // The startup, flag and timestamp writes all happen between this open with 2 and the
            // closeTa call.
            getUtils().openTa(getChannel(), getProtocol(), 2);
            getUtils().resetStartupReason(getChannel(), getProtocol());
            getUtils().resetStartupFlag(getChannel(), getProtocol(), aContext,
                aServiceConfig.getAttribute(Boolean.class, "cRESET_STARTUP_FLAG"));
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().closeTa(getChannel(), getProtocol());

            // SUCCESSFUL is assigned only if shutdown also returns without throwing.
            shutdown();
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException e) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }

    @Override
    public void storeTracking() {
        getUtils().storeTrackingAfter(aExecutingContext,
            aExecutingServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
            aExecutingServiceConfig.getAttribute(ServiceFile.class, "cFSP"));
    }

}
