/*
 * Service logic that runs only the boot update step for an STM32F437xx DFU device. execute reads
 * the channel from the executing context and the boot file from the service config. It passes
 * them, together with the DFU protocol service and the device's reported boot software version, to
 * updateBootIfNeeded on the shared DFU utility. Any exception is turned into a failed result, so
 * execute returns a ServiceResult instead of throwing.
 */
package com.velnenor.cs.device.io.dfu.servicelogic.stm32f437xx;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.dfu.DFUProtocol;
import com.velnenor.cs.device.io.dfu.servicelogic.api.DFUServiceLogicUtils;
import com.velnenor.cs.device.io.dfu.servicelogic.api.DFUServiceLogicUtilsFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Boot update for DFU devices.
 */
class DFUSTM32F437xxBootUpdate implements GenericServiceLogic {

    /**
     * Config attribute key for the boot image; the SUCR logic reads the same key.
     */
    protected static final String BOOT_FILE_KEY = "cBOOT";

    private DFUServiceLogicUtils aServiceLogicUtils;

    private DFUProtocol aDFUProtocol;

    //Direct channel reference.
    private GenericChannel aChannel;

    /**
     * Takes both collaborators as given, with no bundle context lookup.
     */
    DFUSTM32F437xxBootUpdate(DFUProtocol aDFUProtocol, DFUServiceLogicUtils aServiceLogicUtils) {
        this.aDFUProtocol = aDFUProtocol;
        this.aServiceLogicUtils = aServiceLogicUtils;
    }

    /**
     * Finds the DFU protocol service through this class's bundle context and gets the utility from
     * its factory. FrameworkUtil.getBundle returns null for a class not loaded from a bundle, and
     * the chained call would then throw.
     */
    DFUSTM32F437xxBootUpdate() {
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aDFUProtocol = new ProtocolServiceUtility(context)
                .getProtocolService("PROTOCOL_DFU", DFUProtocol.class);
        aServiceLogicUtils = DFUServiceLogicUtilsFactory.getDFUSericeLogicUtility();
    }

    @Override
    public ServiceResult execute(ExecutingContext aServiceContext,
            ExecutingServiceConfig aServiceConfig) {

        // The channel is held in a field and replaced on every call.
        aChannel = aServiceContext.getChannel();

        TessFile bootFile = aServiceConfig.getAttribute(
                TessFile.class, BOOT_FILE_KEY);

        ServiceResult result;

        try {
            // The boot version is the BootSWVer identifier of the identification result. Any
            // exception here, including a missing identification result, ends in the catch below.
            aServiceLogicUtils.updateBootIfNeeded(
                    aChannel,
                    aServiceConfig,
                    aDFUProtocol,
                    bootFile,
                    aServiceContext.getIdentficationResult().getIdentifier("BootSWVer"));
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } catch (Exception e) {
            // The exception is kept in the result so the cause reaches the caller.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
