/*
 * Writes new boot software to the device. It opens the BOOT_UPDATE service and marks a flash as in
 * progress, then passes the boot and boot config service files to the shared boot update routine
 * together with the device's current BootSWVer identifier. The flag is cleared and the connection
 * shut down only after the update returns. Exceptions become ServiceResultType values in the
 * returned result.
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

/**
 * The default boot update flow.
 */
class S1APQ8064BootUpdate extends S1APQ8064ServiceLogic {

    /**
     * @param protocol S1Protocol epsilon.
     * @param utils The utilities.
     */
    S1APQ8064BootUpdate(
            final S1Protocol protocol,
            final S1ServiceLogicUtils utils) {
        // Passes the protocol and utilities to the shared base logic.
        super(protocol, utils);
    }

    /**
     * @see S1APQ8064ServiceLogic#S1APQ8064ServiceLogic()
     */
    S1APQ8064BootUpdate() {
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
            initialize(context, config, ServiceType.BOOT_UPDATE);
            // The flash-in-progress flag is set before any boot data is written.
            log("Sending data to the device...");

            // Always enter flash mode.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            // Both files are looked up by their constant keys in the service config, and the
            // current boot version comes from the identifiers read at initialization.
            getUtils().updateBoot(getChannel(),
                    config,
                    getProtocol(),
                    config
                            .getAttribute(ServiceFile.class, S1APQ8064Constants.S1BOOT),
                    config
                            .getAttribute(ServiceFile.class, S1APQ8064Constants.S1BOOTCONFIG),
                    getIdentifiers().getIdentifier("BootSWVer"));

            log("...data sent successfully.");

            log("Finalizing service...");
            // The flag is cleared only on this path, after updateBoot returned without an
            // exception; a failure above skips it.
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
