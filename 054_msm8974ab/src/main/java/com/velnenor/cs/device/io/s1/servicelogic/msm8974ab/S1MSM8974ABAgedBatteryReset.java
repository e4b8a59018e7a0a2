/*
 * Runs the aged battery reset service: it initializes the S1 session, sends the reset through the
 * inherited sendAgedBatteryReset using the service config, closes the session and returns a
 * ServiceResult. Control passes straight through these steps; the first exception jumps to the
 * matching catch clause, which sets the result type, so the method returns instead of throwing for
 * any Exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974ab;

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
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

/**
 * Package-private; reached through the factory that Activator registers for
 * ServiceType.AGED_BATTERY_RESET.
 */
class S1MSM8974ABAgedBatteryReset extends S1MSM8974ABServiceLogic {

    /**
     * Constructor Aged Battery Reset
     * 
     * @param pProtocol S1Protocol
     * @param pUtils Utils
     */
    S1MSM8974ABAgedBatteryReset(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }


    S1MSM8974ABAgedBatteryReset() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velnenor.cs.device.io.generic.servicelogic.ServiceLogic#execute(com
     * .sonymobile.cs.device.io.generic.servicelogic.ExecutingContext,
     * com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig)
     */
    @Override
    public ServiceResult execute(ExecutingContext pContext, ExecutingServiceConfig pConfig) {
        // S1MSM8974ABAgedBatteryReset Service execution:
        // Initialize and lock S1 channel.
        ServiceResult lSr;
        // A default only: every completed try or caught Exception overwrites it before the return.
        lSr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Must succeed before anything is sent; if it fails, the reset is never attempted.
            initialize(pContext, pConfig);

            // Send data to the device.
            log("Sending data to the device...");

            // Whatever this needs from the config is read inside the inherited method; a failure
            // here skips closeS1 and the success result.
            sendAgedBatteryReset(pConfig);

            log("...data sent successfully.");

            // Finalize service.
            log("Finalizing service...");

            // Reached only after the reset was sent without an exception.
            closeS1();

            // Signal OK.
            lSr = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException ce) {
            lSr =
                    new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                            ce);
        } catch (RemoteErrorException ree) {
            lSr =
                    new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, ree);
        } catch (ProtocolException ce) {
            // Catch clauses are matched in order; the first clause whose type fits takes the
            // exception.
            lSr = new ServiceResult(
                    ServiceResultType.PROTOCOL_ERROR, ce);
        } catch (LocalIoException e) {
            lSr = new ServiceResult(
                    ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            lSr =
                    new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // No clause here names SignSimlockException, so that exception and any other unlisted
            // Exception end up as SERVICE_FAILED.
            lSr = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return lSr;
    }

}
