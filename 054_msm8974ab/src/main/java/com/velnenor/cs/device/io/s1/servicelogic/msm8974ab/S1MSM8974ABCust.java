/*
 * Runs the customize service, which sends the partition images and configuration data in a fixed
 * order. It initializes the session, marks a flash as in progress and sends crash logs. It then
 * sends the system partition and boot images and hands both returned names to sendAppSw, before
 * sending FSP, MSCDF and e-label data. The two-argument finalize then closes the flow, and the
 * result comes from getCustomizeResult, depending on whether FSP data was present. Exceptions
 * become failure results in the same way as in the other services.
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
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;

/**
 * Package-private; reached through the factory that Activator registers for ServiceType.CUSTOMIZE.
 */
class S1MSM8974ABCust extends S1MSM8974ABServiceLogic {

    /**
     * Constructor Customize
     * 
     * @param pProtocol S1Protocol
     * @param pUtils Utils
     */
    S1MSM8974ABCust(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }


    S1MSM8974ABCust() {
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
        // S1MSM8974ABCust Service execution:
        // Initialize and lock S1 channel.
        ServiceResult lSr;
        // A default only; the success path or a catch clause always replaces it.
        lSr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initialize(pContext, pConfig);
            // Overwritten by sendFSP before it is read, so the false value here is never what
            // getCustomizeResult sees.
            boolean lFspPresent = false;

            // Set before the first send, so the in-progress state covers crash logs and every
            // image that follows.
            setFlashInProgress(true);

            sendCrashLogs(pContext);

            // Send data to the device.
            log("Sending data to the device...");

            // Returns a name that is collected below together with the boot image name.
            String lSystemPartitionImage = sendPartitionImage(pConfig);

            // Send boot data
            String lBootPartitionImage = updateBoot(pConfig);

            // Called before sendAppSw; ETS does the same, so this setting is expected to be in
            // place for the app software send.
            separateHeaderAndPayload(true);
            ArrayList<String> lFiles = new ArrayList<String>();
            lFiles.add(lSystemPartitionImage);
            lFiles.add(lBootPartitionImage);
            // Receives both names returned above, system partition first and boot second.
            sendAppSw(pConfig, lFiles);

            // Send fsp data
            ArrayList<String> lFspFiles = new ArrayList<String>();
            // Tag values under CELL_NETWORK_RADIO_OFF are gathered only when the context does not
            // ask to disable the radio; otherwise sendFSP gets an empty list.
            if (!pContext.disableCellNetworkRadio()) {
                ServiceFile lFspFile =
                        pConfig.getAttribute(ServiceFile.class,
                                S1MSM8974ABConstants.FSP);
                String[] lTagNames =
                        {S1MSM8974ABConstants.UPDATE_XML_CELL_NETWORK_RADIO_OFF};
                // getTagValues reads the listed tag names from the FSP service file named by the
                // FSP attribute; its values are appended to the list.
                lFspFiles.addAll(getUtils().getTagValues(pConfig, lFspFile, lTagNames));
            }
            // Returns whether FSP data was present, which decides the customize result; the third
            // argument is true here, while ETS passes false.
            lFspPresent = sendFSP(pConfig, lFspFiles, true);

            // Send mscdf data
            sendMSCDF(pConfig);

            // Send e-label data
            sendELabel(pConfig);

            log("...data sent successfully.");
            // This is the class's own two-argument finalize, not Object.finalize, and it takes the
            // place of the closeS1 step used by other services.
            finalize(pConfig, true);

            // The second argument is fixed at false; only FSP presence varies between runs.
            lSr = getUtils().getCustomizeResult(lFspPresent, false);

        } catch (ChannelException ce) {
            lSr =
                    new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                            ce);
        } catch (RemoteErrorException ree) {
            lSr =
                    new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, ree);
        } catch (ProtocolException ce) {
            lSr = new ServiceResult(
                    ServiceResultType.PROTOCOL_ERROR, ce);
        } catch (LocalIoException e) {
            lSr = new ServiceResult(
                    ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            lSr =
                    new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // Any Exception not matched above becomes SERVICE_FAILED, so execute returns a result
            // instead of throwing.
            lSr = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return lSr;
    }

}
