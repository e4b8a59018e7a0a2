package com.velnenor.cs.device.io.diag;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.ChannelAdapter;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * DiagChannel implementation. Although this class extends ChannelAdapter, it
 * does not actually implement a channel itself but delegates to the protocol
 * service instead.
 * 
 */
public class DiagChannel extends ChannelAdapter
{

    /**
     * Logger
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The DiagProtocol */
    private DiagProtocol aDiagProtocol;

    /** Handle to the actual channel */
    private int aHandle = 0;

    /**
     * Lock used when interacting with the actual phone
     */
    private Object aSynchObject;

    /**
     * Creates a new DIAG channel
     * 
     * @param deviceNode
     *            The DeviceNode abstraction of the DIAG.
     */
    public DiagChannel(DeviceNode deviceNode)
    {
        // The bundle context is looked up from this class, so the bundle must be active when a
        // channel is built.
        super(deviceNode);

        BundleContext context =
                FrameworkUtil.getBundle(this.getClass()).getBundleContext();

        ProtocolServiceUtility protocolServiceUtility =
                new ProtocolServiceUtility(context);
        // The cast assumes the registered PROTOCOL_DIAG service implements DiagProtocol.
        aDiagProtocol = protocolServiceUtility.getProtocolService(
                DiagConstants.PROTOCOL_DIAG, DiagProtocol.class);
        aSynchObject = new Object();
        // The channel is marked valid before any port has been opened; the handle stays 0 until
        // internalOpen succeeds.
        setValid(true);
    }

    @Override
    protected void internalOpen()
    {
        try
        {
            synchronized (aSynchObject)
            {
                aLogger.info("Trying to open open: "
                        + aDeviceNode.getUniqueDeviceId().getUniqueDeviceId());
                // The serial device id is expected as "COM<n>"
                int comPort =
                        Integer.parseInt(aDeviceNode.getSerialDeviceId()
                                .substring(3));
                // For "COM7" the substring is "7" and the port is 7; a non-numeric suffix ends up
                // in the catch below and leaves the handle unchanged.
                aHandle = aDiagProtocol.open(comPort);
            }
        }
        catch (NumberFormatException e)
        {
            // Opening fails quietly here: only a log entry is written and no exception reaches the
            // caller.
            aLogger.info("Could not determine COM port, cannot open DIAG channel.");
        }
    }

    @Override
    public int getChannelIndex()
    {
        // Returns 0 until a successful open, and keeps the old handle after close.
        return aHandle;
    }

    @Override
    protected boolean internalClose()
    {
        synchronized (aSynchObject)
        {
            // Closes whatever handle is stored, even 0 if open never succeeded.
            aDiagProtocol.close(aHandle);
        }
        return true;
    }

}
