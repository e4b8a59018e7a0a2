/*
 * Runs the software update service on a connected phone. It sends and configures the loader,
 * updates the boot if needed, sends the language and application files, records tracking data,
 * shuts the phone down and reports SUCCESSFUL. Unlike customize, it does no simlock step and no
 * call time or phone lock reset. Any exception in the sequence becomes SERVICE_FAILED carrying the
 * exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.pnx6513;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

class S1PNX6513SU extends S1PNX6513ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String BOOT = "cS1BOOT";
    private static final String LOADER = "cLOADER";
    private static final String APP_SW = "cAPP_SW";
    private static final String CDF = "cCDF";
    private static final String LANG = "cLANG";

    S1PNX6513SU(S1Protocol s1Protocol, S1ServiceLogicUtils serviceLogicUtils) {
        super(s1Protocol, serviceLogicUtils);
    }

    S1PNX6513SU() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        // Always replaced on both paths of the try, so it is never returned.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel c = context.getChannel();
        IdentificationResult ir = context.getIdentficationResult();

        try {
            aServiceLogicUtils.sendLoader(c, config, aProtocol, config
                    .getAttribute(TessFile.class, LOADER));
            // Color.BROWN phones are reported to configureLoader through the boolean argument.
            aServiceLogicUtils.configureLoader(c, config, aProtocol, (ir.getColor() == Color.BROWN));

            aServiceLogicUtils.updateBootIfNeeded(c, config, aProtocol, config
                    .getAttribute(TessFile.class, BOOT), null, context.getIdentficationResult()
                    .getIdentifier("BootSWVer"));

            sendFileSet(c, config, aProtocol);

            // CDF is passed only for tracking here; sendFileSet does not send a CDF file in this
            // service.
            aServiceLogicUtils.storeTrackingAfter(context, config.getAttribute(TessFile.class,
                    APP_SW), config.getAttribute(TessFile.class, CDF));

            // Reached only after every step succeeds; an exception skips shutdown.
            aProtocol.shutdown(c);

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }

    /**
     * Sends LANG before APP_SW; an IOException from LANG stops APP_SW from being sent and
     * propagates to execute.
     */
    private void sendFileSet(GenericChannel c, ExecutingServiceConfig config, S1Protocol p)
            throws IOException {
        aLogger.debug("Sending files.");

        aServiceLogicUtils.sendSinFile(c, config, p, config.getAttribute(TessFile.class, LANG));
        aServiceLogicUtils.sendSinFile(c, config, p, config.getAttribute(TessFile.class, APP_SW));

    }

}
