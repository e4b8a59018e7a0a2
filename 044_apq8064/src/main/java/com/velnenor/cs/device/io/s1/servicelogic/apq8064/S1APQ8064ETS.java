/*
 * Loads embedded test software onto the device. It opens the EMBEDDED_TEST_SOFTWARE service and
 * marks a flash as in progress. It then sends the APPSW file twice, first as a system partition
 * image and then as a zip tagged with that image's result. An FSP zip follows when the config
 * provides one, after which the flag is cleared and the connection shut down. Exceptions become
 * ServiceResultType values.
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
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

/**
 * The default EMTS service logic.
 */
class S1APQ8064ETS extends S1APQ8064ServiceLogic {

    /**
     * @param protocol S1Protocol epsilon.
     * @param utils The utilities.
     */
    S1APQ8064ETS(
            final S1Protocol protocol,
            final S1ServiceLogicUtils utils) {
        // Passes the protocol and utilities to the shared base logic.
        super(protocol, utils);
    }

    /**
     * @see S1APQ8064ServiceLogic#S1APQ8064ServiceLogic()
     */
    S1APQ8064ETS() {
        // The no-argument form leaves setup to the base class.
        super();
    }

    /**
     * @see ServiceLogic#execute(ExecutingContext, ExecutingServiceConfig)
     */
    @Override
    public ServiceResult execute(
            final ExecutingContext context,
            final ExecutingServiceConfig config) {

        // Placeholder: every normal or caught path below assigns a new result.
        ServiceResult serviceResult = new ServiceResult(
                ServiceResultType.NOT_APPLICABLE);
        try {
            // Initialize with connection phase.
            initialize(context, config, ServiceType.EMBEDDED_TEST_SOFTWARE);
            // The flash-in-progress flag is set next, before any image data is sent.
            log("Sending data to the device...");

            // Always enter flash mode.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            // The tag returned for the partition image is the only update XML tag used here.
            String appswTag = getUtils().sendPartitionImage(getChannel(),
                    config,
                    getProtocol(),
                    config
                            .getAttribute(ServiceFile.class, S1APQ8064Constants.APPSW),
                    S1APQ8064Constants.UPDATE_XML_SYSTEMPARTITIONIMAGE);

            // Holds only the application software tag, with no boot tag as used in customization.
            List<String> updateXmlTags = new ArrayList<String>();
            updateXmlTags.add(appswTag);

            // Separation is switched on before the zip is sent.
            separateHeaderAndPayload(true);
            getUtils().sendZipFile(getChannel(),
                    config,
                    getProtocol(),
                    config
                            .getAttribute(ServiceFile.class, S1APQ8064Constants.APPSW),
                    updateXmlTags.toArray(new String[updateXmlTags.size()]));

            // FSP is optional for this service; when it is null it is skipped and no error is
            // raised.
            ServiceFile fspAttribute =
                    config.getAttribute(ServiceFile.class, S1APQ8064Constants.FSP);
            if (fspAttribute != null) {
                getUtils().sendZipFile(getChannel(),
                        config,
                        getProtocol(),
                        fspAttribute, null);
            }

            log("...data sent successfully.");

            log("Finalizing service...");
            // Reached only when every send succeeded; a failure above leaves the flag set.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            shutdown();
            // SUCCESSFUL is built only after shutdown has returned.
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException ex) {
            // The first matching catch decides the result type.
            serviceResult = new ServiceResult(
                    ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ex);
        } catch (RemoteErrorException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.DEVICE_REMOTE_ERROR, ex);
        } catch (ProtocolException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.PROTOCOL_ERROR, ex);
        } catch (LocalIoException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.LOCAL_IO_ERROR, ex);
        } catch (ProtocolConstructionException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR,
                    ex);
        } catch (Exception ex) {
            // Any other Exception ends as SERVICE_FAILED.
            serviceResult = new ServiceResult(
                    ServiceResultType.SERVICE_FAILED, ex);
        }
        return serviceResult;
    }

}
