/*
 * Service logic for a full software update content refresh on an STM32F437xx DFU device. execute
 * reads four image files from the service config and records statistics. It then runs the same
 * boot update call as the boot update logic and sends the file system image. Next it sends the
 * font pack if one is configured, then the application software, and finally records statistics
 * against the application file. All steps run in this order inside one try block, so the first
 * exception skips every later step and is returned as a failed result.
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
 * SUCR for DFU devices.
 */
class DFUSTM32F437xxSUCR implements GenericServiceLogic {

    /**
     * Config attribute keys for the four images; cBOOT matches the key used by the boot update
     * logic.
     */
    protected static final String BOOT_FILE_KEY = "cBOOT";

    protected static final String APP_SW_FILE_KEY = "cAPPSW";

    protected static final String FS_FILE_KEY = "cFS";

    /**
     * Of the four files, only this one is checked for null and skipped when absent.
     */
    protected static final String FONT_PACK_FILE_KEY = "cFONT_PACK";

    private DFUServiceLogicUtils aServiceLogicUtils;

    private DFUProtocol aDFUProtocol;

    //Direct channel reference.
    private GenericChannel aChannel;

    DFUSTM32F437xxSUCR(DFUProtocol aDFUProtocol, DFUServiceLogicUtils aServiceLogicUtils) {
        this.aDFUProtocol = aDFUProtocol;
        this.aServiceLogicUtils = aServiceLogicUtils;
    }

    /**
     * Looks up the DFU protocol service through this class's bundle context. This needs the class
     * to be loaded from a bundle, because getBundle otherwise returns null and the chained call
     * throws.
     */
    DFUSTM32F437xxSUCR() {
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aDFUProtocol = new ProtocolServiceUtility(context)
                .getProtocolService("PROTOCOL_DFU", DFUProtocol.class);
        aServiceLogicUtils = DFUServiceLogicUtilsFactory.getDFUSericeLogicUtility();
    }

    @Override
    public ServiceResult execute(ExecutingContext aServiceContext,
            ExecutingServiceConfig aServiceConfig) {

        aChannel = aServiceContext.getChannel();

        TessFile bootFile = aServiceConfig.getAttribute(
                TessFile.class, BOOT_FILE_KEY);

        TessFile fsFile = aServiceConfig.getAttribute(
                TessFile.class, FS_FILE_KEY);

        TessFile fontPackFile = aServiceConfig.getAttribute(
                TessFile.class, FONT_PACK_FILE_KEY);

        TessFile appSwFile = aServiceConfig.getAttribute(
                TessFile.class, APP_SW_FILE_KEY);

        ServiceResult result;

        try {
            // Statistics are stored before anything is sent, so the before and after records cover
            // the whole update, including the boot step.
            aServiceLogicUtils.storeStatisticsBefore(aServiceContext);
            aServiceLogicUtils.updateBootIfNeeded(
                    aChannel,
                    aServiceConfig,
                    aDFUProtocol,
                    bootFile,
                    aServiceContext.getIdentficationResult().getIdentifier("BootSWVer"));
            // The file system image is sent after the boot step and before the application image.
            aServiceLogicUtils.sendDFUFile(aChannel, aServiceConfig, aDFUProtocol, fsFile);
            // The font pack is optional
            if (fontPackFile != null) {
                aServiceLogicUtils.sendDFUFile(aChannel, aServiceConfig, aDFUProtocol, fontPackFile);
            }
            // The application image goes last, after the file system image and the font pack.
            aServiceLogicUtils.sendDFUFile(aChannel, aServiceConfig, aDFUProtocol, appSwFile);
            // Runs only when every earlier step succeeded, and records against the application
            // file.
            aServiceLogicUtils.storeStatisticsAfter(aServiceContext, appSwFile);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            // A failure in any step, including the statistics calls, yields SERVICE_FAILED
            // carrying the exception.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
