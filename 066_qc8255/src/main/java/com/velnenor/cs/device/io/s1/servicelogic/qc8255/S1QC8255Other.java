/*
 * Runs a device service over the channel from the executing context. It sends a loader and
 * configures it, then sends whichever software, FSP and TA files the config carries. If enabled,
 * it writes a proximity sensor color to TA unit 0xEB50 and reads it back, then shuts the device
 * down. execute drives every step in that order and turns any exception into a SERVICE_FAILED
 * result, using the protocol and utility objects held by the superclass.
 */
package com.velnenor.cs.device.io.s1.servicelogic.qc8255;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

class S1QC8255Other extends S1QC8255ServiceLogic
{

    //=========================================================================
    // Static Members
    //=========================================================================
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Two config keys that differ only in case; execute looks up LOADER1 first and falls back to
     * LOADER2 only when the first lookup returns null.
     */
    private static final String LOADER1 = "cLoader";
    private static final String LOADER2 = "cLOADER";
    private static final String APP_SW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String FILE_1 = "cFile01";

    /**
     * Proxymity constants
     */

    private static final String PS_SERVICE = "cPS";
    /**
     * Only values equal to COLOR_WHITE or COLOR_BLACK, compared case-sensitively, lead to a TA
     * write; any other string just logs a message.
     */
    private static final String PS_COLOR = "cProximitySensorColor";
    private static final String COLOR_BLACK = "Black";
    private static final String COLOR_WHITE = "White";

    //=========================================================================
    // Members
    //=========================================================================
    /**
     * Used when initiated by OSGi
     *
     * @param aProtocol Protocol
     *
     * @param aUtils Utility
     */
    S1QC8255Other(final S1Protocol aProtocol, final S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    /**
     * Used when initiated by OSGi
     *
     */
    S1QC8255Other()
    {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic#execute
     * (com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext,
     * com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig)
     */
    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config)
    {
        // This value is always replaced before returning: a try that completes gives SUCCESSFUL
        // and any Exception gives SERVICE_FAILED.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = context.getChannel();

        try
        {
            aLogger.debug("Sending loader...");
            TessFile loader = config.getAttribute(TessFile.class, LOADER1);
            if(null == loader)
            {
                // If neither key is set, loader stays null and is passed to sendLoader as it is.
                loader = config.getAttribute(TessFile.class, LOADER2);
            }

            aUtils.sendLoader(channel, config, aProtocol, loader);
            aUtils.configureLoader(channel, config, aProtocol, true);
            sendFiles(config, channel, aProtocol);

            // PS_SERVICE is read as a Boolean; the null check below guards the unboxing, so an
            // absent key skips the sensor step instead of throwing.
            Boolean enable = config.getAttribute(Boolean.class, PS_SERVICE);
            if(enable != null && enable)
            {
                doProximitySensorStuff(context, config, channel);
            }

            // Shutdown runs only when every earlier step returned normally; on an exception it is
            // skipped and the catch builds the failure result.
            aProtocol.shutdown(channel);
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        catch (Exception e)
        {
            // Catches any Exception from the loader, file or TA steps, including IOException, and
            // keeps it in the result so the caller can see the cause.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return serviceResult;
    }

    /**
     * Writes the configured proximity sensor color to TA unit 0xEB50 and logs
     * the color currently stored there.
     */
    private void doProximitySensorStuff(final ExecutingContext context,
                                        final ExecutingServiceConfig config,
                                        final GenericChannel channel) throws IOException
    {
        // TA access is opened before both the write and the read-back below, and closeTa at the
        // end of the method ends it.
        aProtocol.openTa(channel, 1);

        String color = config.getAttribute(String.class, PS_COLOR);
        // A null color skips the write but still falls through to the read-back, so the current
        // value is logged either way.
        if(color != null)
        {
            if(color.equals(COLOR_WHITE))
            {
                aProtocol.writeTAUnit(channel,
                                      new TAUnit(0xEB50, ByteUtils.decodeHex("0x010900")));
                context.log("Proximity sensor color set to White");
            }
            else if(color.equals(COLOR_BLACK))
            {
                aProtocol.writeTAUnit(channel,
                                      new TAUnit(0xEB50, ByteUtils.decodeHex("0x000200")));
                context.log("Proximity sensor color set to Black");
            }
            else
            {
                context.log("Could not set Proximity sensor color...");
            }
        }

        // The unit is read back after any write, so the log shows what the device now holds rather
        // than what was requested.
        TAUnit unit = aProtocol.readTaUnit(channel, 0xEB50);
        String taUnitString = ByteUtils.encodeHex(unit.getUnitData());
        // The comparison ignores case and null-checks the encoded string; a value matching neither
        // of the two written patterns logs unknown.
        if(taUnitString != null && taUnitString.equalsIgnoreCase("010900"))
        {
            context.log("Current Color is White");
        }
        else if(taUnitString != null && taUnitString.equalsIgnoreCase("000200"))
        {
            context.log("Current Color is Black");
        }
        else
        {
            context.log("Current Color is unknown...");
        }

        aProtocol.closeTa(channel);
    }

    /**
     * Sends the files to the device
     *
     * @param config
     *            Config to use
     * @param channel
     *            Channel to send on
     * @param aProtocol2
     *            Protocol to send with
     * @throws IOException
     *            if sending fails
     */
    private void sendFiles(final ExecutingServiceConfig config, final GenericChannel channel,
                           final S1Protocol aProtocol2) throws IOException
    {
        // Each file is optional and is sent only if its attribute is present, in the order
        // application software, then FSP, then FILE_1.
        TessFile appswFile = config.getAttribute(TessFile.class, APP_SW);
        if (appswFile != null)
        {
            // A null last argument means no tag list, unlike the SU flows, which pass values from
            // getTagValues.
            aUtils.sendZipFile(channel, config, aProtocol2, appswFile, null);
        }
        TessFile fspFile = config.getAttribute(TessFile.class, FSP);
        if (fspFile != null)
        {
            aUtils.sendZipFile(channel, config, aProtocol2, fspFile, null);
        }
        TessFile userZipFile = config.getAttribute(TessFile.class, FILE_1);
        if (userZipFile != null)
        {
            // FILE_1 goes through sendTaFile rather than sendZipFile, so it is handled as a TA
            // file even though the variable calls it a zip.
            aUtils.sendTaFile(channel, config, aProtocol2, userZipFile);
        }
    }

}
