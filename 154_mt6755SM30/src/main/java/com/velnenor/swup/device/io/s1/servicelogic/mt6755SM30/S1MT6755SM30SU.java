/*
 * Runs the software update service that the Activator registers under ServiceType.UPDATE. After
 * initService it sends the partition image and updates the boot part, then sends the application
 * software with both step results plus the NOERASE tag values from the APP_SW service file. It
 * then sends the FSP with the NOERASE and SIMLOCK tag values read from the FSP file, followed by
 * the ELabel data; unlike customize and refurbish, it sends no MSCDF data. The result is
 * SUCCESSFUL once finalizeService returns, otherwise the type matching the caught exception.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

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
import com.velnenor.swup.device.io.s1.servicelogic.mt6755.S1MT6755ServiceLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Software update service for S1/MT6755SM30.
 */
class S1MT6755SM30SU extends S1MT6755ServiceLogic {
    
    /**
     * Instantiates a new S1MT6755SM30 software update.
     *
     * @param protocol long-lived S1 protocol
     * @param util utility class for MTK service logic
     */
    S1MT6755SM30SU(S1Protocol protocol, S1MTKServiceLogicUtils util) {
        super(protocol, util);
    }

    /**
     * Instantiates a new S1MT6755SM30 software update.
     */
    S1MT6755SM30SU() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig executingServiceConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // The first flag is true and the second false, while customize and refurbish pass true
            // for both.
            initService(executingContext, executingServiceConfig, true, false);

            log("Sending data to the device...");

            String sPartitionResult = sendPartitionImage(executingServiceConfig);
            // It is set after the partition image and before updateBoot, the same order as in
            // customize and refurbish.
            separateHeaderAndPayload(true);
            String sBootResult = updateBoot(executingServiceConfig);

            // The list starts with the partition result and then the boot result, so sendAppSw
            // sees them in that order.
            List<String> lsErrorList = new ArrayList<String>();
            lsErrorList.add(sPartitionResult);
            lsErrorList.add(sBootResult);
            // The tag values from the APP_SW file are appended after the step results, giving for
            // example the partition result, the boot result, then each NOERASE value found.
            lsErrorList.addAll(getUtils().getTagValues(executingServiceConfig,
                    executingServiceConfig.getAttribute(ServiceFile.class,
                            AndroidFileKey.APP_SW), new String[] {S1MT6755SM30Constants.UPDATE_XML_NOERASE }));

            sendAppSw(executingServiceConfig, lsErrorList);
            List<String> lsXmlTagValuesToUpload = new ArrayList<String>();
            // Both NOERASE and SIMLOCK are requested from the FSP file, in that order, while
            // refurbish requests SIMLOCK only.
            lsXmlTagValuesToUpload.addAll(getUtils().getTagValues(executingServiceConfig,
                    executingServiceConfig.getAttribute(ServiceFile.class,
                            AndroidFileKey.FSP), new String[] {S1MT6755SM30Constants.UPDATE_XML_NOERASE, S1MT6755SM30Constants.UPDATE_XML_SIMLOCK }));

            // The returned flag is discarded and false is passed as the last argument, as in
            // refurbish.
            sendFSP(executingServiceConfig, lsXmlTagValuesToUpload, false);
            // ELabel follows FSP directly, with no MSCDF step between them.
            sendELabel(executingServiceConfig);

            log("...data sent successfully.");

            finalizeService(executingServiceConfig);

            // This is reached only after finalizeService returns, so a failure while finalizing
            // replaces success with the matching error type.
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } catch (ChannelException e) {
            serviceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            serviceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            serviceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // Any other Exception becomes SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceResult;
    }
}
