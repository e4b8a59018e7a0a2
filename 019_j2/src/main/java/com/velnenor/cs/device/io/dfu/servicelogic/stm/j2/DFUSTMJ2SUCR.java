/*
 * Performs a software update over a device channel by sending one software file with the DFU
 * protocol and recording statistics around it. execute reads the file from the service config
 * under a fixed key and keeps the context's channel in a field. It then calls the helper in order:
 * statistics before, send, statistics after. An exception in those steps becomes a failed result
 * instead of propagating. The protocol and helper come either from constructor arguments or, with
 * no arguments, from the bundle's OSGi context and a factory.
 */
package com.velnenor.cs.device.io.dfu.servicelogic.stm.j2;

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
 * A SUCR servicelogic for all STM J2 where they sends all DFUFiles in
 * one DFU Data/IF Data file. There should be exactly 1 DFU file
 * attached.
 */
class DFUSTMJ2SUCR implements GenericServiceLogic {

    /**
     * Attribute key under which execute looks up the software file in the service config.
     */
    protected final static String SW_FILE_KEY = "cSW";

    private DFUProtocol aDFUProtocol;
    /**
     * Overwritten on each execute call, so it holds the channel of the latest run.
     */
    private GenericChannel aChannel;

    private DFUServiceLogicUtils aServiceLogicUtils;

    /**
     * Init.
     * @param aDFUProtocol the DFU protocol OSGi service
     */
    DFUSTMJ2SUCR(DFUProtocol aDFUProtocol, DFUServiceLogicUtils aServiceLogicUtils) {
        this.aDFUProtocol = aDFUProtocol;
        this.aServiceLogicUtils = aServiceLogicUtils;
    }

    DFUSTMJ2SUCR() {
        // Needs this class to be loaded by an OSGi bundle, since the bundle context comes from the
        // bundle that loaded it.
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aDFUProtocol = new ProtocolServiceUtility(context)
            .getProtocolService("PROTOCOL_DFU", DFUProtocol.class);
        aServiceLogicUtils = DFUServiceLogicUtilsFactory.getDFUSericeLogicUtility();
    }


    @Override
    public ServiceResult execute(final ExecutingContext aContext,
            ExecutingServiceConfig aServiceConfig) {

        aChannel = aContext.getChannel();

        // This lookup sits outside the try block, so an exception thrown here reaches the caller
        // instead of becoming a failed result.
        TessFile software = aServiceConfig.getAttribute(TessFile.class, SW_FILE_KEY);
        ServiceResult result;
        try {
            // Store statistics before software update
            aServiceLogicUtils.storeStatisticsBefore(aContext);

            // Execute DFU Data/IF Data
            aServiceLogicUtils.sendDFUFile(aChannel, aServiceConfig, aDFUProtocol, software);

            // Store statistics after software update
            aServiceLogicUtils.storeStatisticsAfter(aContext, software);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            // Any Exception, checked or unchecked, becomes SERVICE_FAILED carrying the cause;
            // Errors still propagate.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

}
