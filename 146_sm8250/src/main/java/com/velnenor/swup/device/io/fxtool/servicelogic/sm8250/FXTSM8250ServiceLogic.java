package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Common FXTool service logic for the SM8250 platform.
 */
abstract class FXTSM8250ServiceLogic extends FxToolPlatformServiceLogic {

    /**
     * Filled by sendFSP and sent by sendBuildProperties.
     */
    private List<String> aFSPBuildProperties = new ArrayList<>();

    /**
     * Creates a new FXTool service, using passed parameters.
     *
     * @param pProtocol
     *            The protocol implementation, used for communication with the device
     * @param pServiceLogicUtils
     *            The service logic utility implementation, used for things which are not covered by
     *            the protocol
     */
    FXTSM8250ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Creates a new FXTool service.
     * <p>
     * Uses OSGi to get the implementation of the protocol and the service utilities.
     */
    FXTSM8250ServiceLogic() {
    }

    /**
     * Sends the FSP, without its build properties and factory only files.
     *
     * @return <code>true</code> if the SIM lock is customized and an activation is required
     */
    public boolean sendFSP(ExecutingServiceConfig pServiceConfig, List<String> pExcludeFiles,
            boolean pCustomizeSimlock, List<String> pAvailablePartitions,
            FileToPartitionMapper pFileToPartitionMapper)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {

        boolean vActivationRequired = false;
        ServiceFile vFSP = pServiceConfig.getAttribute(ServiceFile.class, FileKey.FSP);

        if (pCustomizeSimlock) {
            vActivationRequired = aUtils.isActivationRequired(
                    "true".equalsIgnoreCase(aIdentificationResult.getIdentifier("SIMLockReusable")),
                    pServiceConfig);

            if (!vActivationRequired) {
                pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vFSP,
                        new String[] {FXTSM8250Constants.UPDATE_XML_SIMLOCK}));
            } else {
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        aFSPBuildProperties.addAll(aUtils.getTagValues(pServiceConfig, vFSP,
                new String[] {FXTSM8250Constants.UPDATE_XML_BUILDPROPS}));
        pExcludeFiles.addAll(aFSPBuildProperties);
        pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vFSP,
                new String[] {FXTSM8250Constants.UPDATE_XML_FACTORYONLY}));

        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vFSP,
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]), false,
                pAvailablePartitions, pFileToPartitionMapper, Collections.emptyMap(), aVirtualPartitions);
        return vActivationRequired;
    }

    public void sendQxDM(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pServiceConfig, false, FileKey.QxDM_ENABLE,
                FileKey.QxDM_DISABLE, FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE,
                FileKey.QXDM_AND_USB_DEBUG_DISABLE);
    }

    /**
     * Sends the build properties collected by sendAppSw and sendFSP.
     */
    @Override
    protected void sendBuildProperties(ExecutingServiceConfig pServiceConfig, List<String> pAvailablePartitions)
            throws IOException {
        super.sendBuildProperties(pServiceConfig, pAvailablePartitions);
        if (!aFSPBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, pServiceConfig, aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                    aFSPBuildProperties.toArray(new String[aFSPBuildProperties.size()]),
                    pAvailablePartitions, Collections.emptyMap());
        }
    }
}
