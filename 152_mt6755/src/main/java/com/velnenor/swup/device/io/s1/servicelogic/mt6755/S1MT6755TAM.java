/*
 * Sends the type approval mode enable and disable files to an MT6755 device and reports the
 * outcome as a ServiceResult. runService calls initService first, which fills the inherited
 * channel and identifier state that later calls read. It then sends the files and closes the S1
 * session. Any exception is mapped to a failure result type instead of being thrown.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

/**
 * Service logic for sending the type approval mode files to MT6755 devices
 */
public class S1MT6755TAM extends S1MT6755ServiceLogic {

    /**
     * @param aProtocol object that handles the S1 protocol communication
     * @param aUtils object that has available utility methods for service logic
     */
    S1MT6755TAM(S1Protocol aProtocol, S1MTKServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * Used for OSGi: the implicit super() looks up the S1 protocol service from this class's
     * bundle and gets the MTK utilities from the factory.
     */
    S1MT6755TAM() {}

    @Override
    public ServiceResult runService(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Init service logic without setting flash in progress and without storing RCA diagnostics.
            initService(aContext, aConfig, false, false);
            
            log("Sending data to the device...");

            // Passes both the TYPE_APPROVAL_MODE_ENABLE and TYPE_APPROVAL_MODE_DISABLE keys to
            // sendTAFiles, with false as its flag.
            sendTypeApprovalMode(aConfig);

            log("...data sent successfully.");
            log("Finalizing service...");

            // Only the S1 session is closed, not finalizeService. No TA is opened, no flash
            // timestamp is written, and the flash-in-progress flag, which is never set here, is
            // not cleared. Whether the device restarts follows the context's restart request.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            
            log("...successfully finalized.");
        } catch (ChannelException e) {
            // Each exception type maps to its own result type, checked in this order; anything
            // else becomes SERVICE_FAILED.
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

}
