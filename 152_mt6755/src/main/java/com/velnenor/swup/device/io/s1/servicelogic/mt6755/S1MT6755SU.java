/*
 * Runs the update service. It sends the partition image and boot, then builds the application
 * software CRC list from those two CRCs plus the NOERASE tag values in the APP_SW file. It builds
 * the FSP list from the NOERASE and SIMLOCK tag values in the FSP file, sends both, sends the
 * e-label and finalizes. Unlike Cust and Refurbish it sends no MSCDF data. The result is
 * SUCCESSFUL once every step completes, and each exception type maps to its own ServiceResultType.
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
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;

/**
 * This is a service logic for S1 platform devices that are MTK.
 * It implements the update service.
 */
class S1MT6755SU extends S1MT6755ServiceLogic {

    S1MT6755SU(final S1Protocol aS1Protocol,
            final S1MTKServiceLogicUtils aS1MTKServiceLogicUtils) {
        super(aS1Protocol, aS1MTKServiceLogicUtils);
    }

    /**
     * Empty default constructor as required by framework.
     */
    S1MT6755SU() {
    }

    @Override
    public ServiceResult runService(final ExecutingContext context,
            final ExecutingServiceConfig config) {
        ServiceResult lServiceResult
        = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Flags true, false: the first matches Cust and Refurbish, the second differs from
            // them.
            initService(context, config, true, false);

            log("Sending data to the device...");

            // Both CRCs returned here go first into the application software list, so these calls
            // must come before sendAppSw.
            String lPartitionCrc = sendPartitionImage(config);

            String lBootCrc = updateBoot(config);

            // Turned on after partition and boot, before the application software and FSP sends.
            separateHeaderAndPayload(true);

            ArrayList<String> lAppSwCrcs = new ArrayList<String>();
            lAppSwCrcs.add(lPartitionCrc);
            lAppSwCrcs.add(lBootCrc);
            String[] lAppSwTags = new String[] {
                S1MT6755Constants.UPDATE_XML_NOERASE
            };
            // addAll appends after the two CRCs. For example, if getTagValues returns two NOERASE
            // values from the APP_SW file, sendAppSw receives four entries: partition, boot, then
            // those two.
            lAppSwCrcs.addAll(getUtils()
                    .getTagValues(config, config
                            .getAttribute(ServiceFile.class, AndroidFileKey.APP_SW), lAppSwTags));

            sendAppSw(config, lAppSwCrcs);

            ArrayList<String> lFspCrcs = new ArrayList<String>();
            // Values are requested for NOERASE and then SIMLOCK from the FSP service file; the
            // list starts empty, so it holds only these tag values.
            String[] lFspTags = new String[] {
                    S1MT6755Constants.UPDATE_XML_NOERASE, S1MT6755Constants.UPDATE_XML_SIMLOCK
            };
            lFspCrcs.addAll(getUtils()
                    .getTagValues(config, config
                            .getAttribute(ServiceFile.class, AndroidFileKey.FSP), lFspTags));

            // The false argument and the ignored return match Refurbish, not Cust.
            sendFSP(config, lFspCrcs, false);

            // The e-label follows FSP directly, with no MSCDF step in this service.
            sendELabel(config);

            log("...data sent successfully.");

            finalizeService(config);

            // Fixed SUCCESSFUL, reached only when every step above returned without throwing.
            lServiceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (ChannelException lChannelException) {
            // Catches are matched in order, and each specific type comes before the Exception
            // fallback.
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
            // Any unmatched exception becomes SERVICE_FAILED with its cause.
            lServiceResult
            = new ServiceResult(ServiceResultType.SERVICE_FAILED, lServiceLogicException);
        }
        return lServiceResult;
    }
}
