/*
 * Runs the customize service. It sends the partition image and boot and passes both of their CRCs
 * to the application software step. It then sends FSP, MSCDF and the e-label and finalizes. The
 * result comes from getCustomizeResult, based on the boolean that sendFSP returns, and each
 * exception type maps to its own ServiceResultType.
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

import java.util.ArrayList;

/**
 * This is a service logic for S1 platform devices that are MTK.
 * It implements the customize service.
 */
class S1MT6755Cust extends S1MT6755ServiceLogic {


    /**
     * @param aS1Protocol S1Protocol instance to use
     * @param aS1MTKServiceLogicUtils S1MTKServiceLogicUtils instance to use
     */
    S1MT6755Cust(final S1Protocol aS1Protocol,
                 final S1MTKServiceLogicUtils aS1MTKServiceLogicUtils) {
        super(aS1Protocol, aS1MTKServiceLogicUtils);
    }

    /**
     * Empty default constructor as required by framework.
     */
    S1MT6755Cust() {
    }



    @Override
    public ServiceResult runService(final ExecutingContext context,
            final ExecutingServiceConfig config) {

        ServiceResult lServiceResult
        = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Same flags as Refurbish.
            initService(context, config, true, true);

            log("Sending data to the device...");

            // Both calls return a CRC string that sendAppSw needs later, so they must run before
            // it.
            String lPartitionCrc = sendPartitionImage(config);
            String lBootCrc = updateBoot(config);

            // As in Refurbish and SU, this is turned on only after the partition image and boot
            // have been sent.
            separateHeaderAndPayload(true);

            // Order matters: partition CRC first, then boot CRC. Unlike SU, no tag values are
            // added.
            ArrayList<String> lAppSwCrcs = new ArrayList<String>();
            lAppSwCrcs.add(lPartitionCrc);
            lAppSwCrcs.add(lBootCrc);

            sendAppSw(config, lAppSwCrcs);

            // The FSP list starts empty and the third argument is true. Refurbish and SU fill the
            // list with tag values first and pass false. The boolean returned here feeds the final
            // result.
            ArrayList<String> lFspCrc = new ArrayList<String>();
            boolean lResult = sendFSP(config, lFspCrc, true);

            sendMSCDF(config);

            sendELabel(config);

            log("...data sent successfully.");

            // Flashing services end with finalizeService, while Activation and MSCL call closeS1
            // directly.
            finalizeService(config);

            // The success value depends on lResult, with false as the second argument, rather than
            // being a fixed SUCCESSFUL.
            lServiceResult = getUtils().getCustomizeResult(lResult, false);
        } catch (ChannelException lChannelException) {

            // The catches are tried in order, and specific protocol and channel failures come
            // before the Exception fallback.
            lServiceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                    lChannelException);
        } catch (RemoteErrorException lRemoteErrorException) {

            lServiceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR,
                    lRemoteErrorException);
        } catch (ProtocolException lProtocolException) {

            lServiceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR,
                    lProtocolException);

        } catch (LocalIoException lLocalIoException) {

            lServiceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR,
                    lLocalIoException);

        } catch (ProtocolConstructionException lProtocolConstructionException) {

            lServiceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR,
                    lProtocolConstructionException);

        } catch (Exception lServiceLogicException) {

            // Any other exception becomes SERVICE_FAILED with its cause.
            lServiceResult
            = new ServiceResult(ServiceResultType.SERVICE_FAILED, lServiceLogicException);
        }
        return lServiceResult;
    }
}
