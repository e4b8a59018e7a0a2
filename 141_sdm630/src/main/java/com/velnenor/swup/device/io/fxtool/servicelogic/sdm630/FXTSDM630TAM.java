/*
 * Runs the type approval mode service: it initialises the service, sends the type approval mode
 * data, shuts the device down over the FxTool sub-channel and maps the outcome to a ServiceResult.
 * Each caught exception type becomes its own result type, and loader logs are stored in the config
 * before returning.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

/**
 * ServiceLogic implementation of Type Approval Mode (TAM).
 */
public class FXTSDM630TAM extends FXTSDM630ServiceLogic {

    /**
     * Use this to inject dependencies.
     *
     * @param protocol the internal protocol api.
     * @param utils the utils class used to modularize ServiceLogic.
     */
    FXTSDM630TAM(
            FxToolProtocol protocol,
            FxToolServiceLogicUtils utils) {
        // Hands the injected protocol and utils to the superclass; execute reaches them only
        // through getProtocol and getUtils.
        super(protocol, utils);
    }

    protected FXTSDM630TAM() {
        super();
    }

    @Override
    public ServiceResult execute(
            ExecutingContext executingContext, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Any exception thrown here skips sending and shutdown and goes straight to the
            // matching catch clause.
            initService(executingContext, config, false, false);

            log("Sending data to the device...");
            sendTypeApprovalMode(config);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            getUtils().shutdown(
                    getChannel().<FxToolChannel>getSubChannel(FxToolChannel.class),
                    getProtocol());
            // Set only after shutdown returns, so a failure during shutdown is reported as an
            // error even though the data was already sent.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException ce) {
            // The first clause matching the thrown type picks the result type; an exception that
            // none of the specific clauses match becomes SERVICE_FAILED with the exception
            // attached.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ce);
        } catch (RemoteErrorException re) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, re);
        } catch (ProtocolException pe) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pe);
        } catch (LocalIoException lioe) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, lioe);
        } catch (ProtocolConstructionException pce) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pce);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        // Runs after success and after every caught failure alike, so the loader logs are recorded
        // whatever result is returned.
        setLoaderLogs(config);
        return result;
    }
}
