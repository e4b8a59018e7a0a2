package com.velnenor.cs.device.io.generic.connection;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.GenericChannelFactory;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.VidPid;

/**
 * Object of this type contains information about how to connect to a certain
 * device.
 */
public class DeviceConfig
{
    /**Vid/Pid of the device*/
    private final VidPid aVidPid;

    /**Channel class*/
    private GenericChannel aChannel;

    /**Factory for channel*/
    private GenericChannelFactory aChannelFactory;


    /**
     * Constructor
     * @param pVidPid Vid Pid
     * @param pChannelFactory Channel factory
     */
    public DeviceConfig(VidPid pVidPid, GenericChannelFactory pChannelFactory)
    {
        aVidPid = pVidPid;
        aChannelFactory = pChannelFactory;
        // No channel exists until resetChannel runs, so isValid is false for a freshly built
        // config.
        aChannel = null;
    }


    /**
     * Use the information in this DeviceConfig to create a new DeviceConfig
     * object with a different Vid/Pid.
     *
     * @param pVidPid A new Vid/Pid value
     * @return DeviceConfig object
     */
    public DeviceConfig clone( VidPid pVidPid )
    {
        // Only the factory is carried over; the new object starts with no channel and needs
        // resetChannel before use.
        return new DeviceConfig( pVidPid, aChannelFactory );
    }


    /**
     * Reset communication channel that will be used to communicate with the
     * physical device being represented by pDeviceNode
     *
     * @param pDeviceNode Node to create channel for
     */
    public void resetChannel( DeviceNode pDeviceNode )
    {
        // Each call replaces the previous channel without closing it; closing stays the caller's
        // job.
        aChannel = aChannelFactory.getNewInstance( pDeviceNode );
    }


    /**
     * Get the device communication channel.
     *
     * @return Channel object
     */
    public GenericChannel getChannel()
    {
        return aChannel;
    }


    /**
     * Check if this object is valid for use.
     *
     * @return True if valid
     */
    public boolean isValid()
    {
        // Valid only when both VidPids exist and are equal, so a channel built for another device
        // is rejected.
        boolean vReturn = true;
        if ( aVidPid == null )
        {
            vReturn = false;
        }
        else if ( aChannel == null )
        {
            vReturn = false;
        }
        else if ( aChannel.getVidPid() == null )
        {
            vReturn = false;
        }
        else if ( !aVidPid.equals( aChannel.getVidPid() ) )
        {
            vReturn = false;
        }

        return vReturn;
    }

}
