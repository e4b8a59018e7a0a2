/*
 * Runs the activation service. After initService, the IMEI from the identification result is
 * passed with the channel, context, config and protocol to signSimlock, and then the S1 session is
 * closed. Each exception type these steps can throw is mapped to its own ServiceResultType and
 * returned rather than thrown, so the caller gets a ServiceResult for any Exception.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

class S1MSM8996Activation extends S1MSM8996ServiceLogic {

    S1MSM8996Activation(S1Protocol s1, S1ServiceLogicUtils aUtils) {
        super(s1, aUtils);
    }

    S1MSM8996Activation() {
    }

    @Override
    public ServiceResult runService(final ExecutingContext aContext,
            final ExecutingServiceConfig anExecConfig) {
        // This default is overwritten on every path that returns: the try block assigns the
        // success result and each catch assigns its own type.
        ServiceResult sr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // The two false flags match AgedBatteryReset and ETS; Cust passes true, true and FWU
            // passes true, false.
            initService(aContext, anExecConfig, false, false);

            log("Sending data to the device...");
            GenericChannel channel = getChannel();
            S1Protocol s1 = getProtocol();
            IdentificationResult idRes = getIdentifiers();
            // A signing failure surfaces as SignSimlockException and becomes
            // SECS_SIMLOCK_SIGNING_FAILED; in that case nothing after this call runs, closeS1
            // included.
            getUtils().signSimlock(channel, aContext, anExecConfig, s1, idRes.getIMEI());
            log("...data sent successfully.");
            log("Finalizing service...");
            getUtils().closeS1(getChannel(), getProtocol(),
                    isRestartRequested());
            // Unlike the other services, this success result carries a message string and a null
            // third argument.
            sr = new ServiceResult(ServiceResultType.SUCCESSFUL,
                    "Activation executed!", null);
            log("...successfully finalized.");

        } catch (ChannelException anE) {
            sr = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                    anE);
        } catch (RemoteErrorException anE) {
            sr = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, anE);
        } catch (ProtocolException anE) {
            sr = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, anE);
        } catch (LocalIoException anE) {
            sr = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, anE);
        } catch (ProtocolConstructionException anE) {
            sr = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR,
                    anE);
        } catch (SignSimlockException anE) {
            sr = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, anE);
        } catch (Exception anE) {
            // This catch-all must stay last, since Java rejects a catch for a subtype that is
            // placed after a catch for its supertype.
            sr = new ServiceResult(ServiceResultType.SERVICE_FAILED, anE);
        }

        return sr;
    }

}
