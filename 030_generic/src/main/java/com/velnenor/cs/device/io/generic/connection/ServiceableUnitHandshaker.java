package com.velnenor.cs.device.io.generic.connection;

import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.handshake.HandshakeFactory;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 *This class will perform a serviceable unit handshake with the device.
 */
public class ServiceableUnitHandshaker
{
    /**Channel used to communicate with device*/
    private final GenericChannel aChannel;


    /**
     * Constructor
     *
     * @param pChannel Channel to communicate with device
     */
    public ServiceableUnitHandshaker( GenericChannel pChannel )
    {
        aChannel = pChannel;
    }


    /**
     * Do a handshake with the device and return its result.
     *
     * @return DeviceHandshakeResult object
     * @throws IOException Something went wrong performing transport, transport layer or handshake.
     */
    public synchronized DeviceHandshakeResult doDeviceHandshake() throws IOException
    {
        // The factory picks a handshake type for this channel, and that same channel is then used
        // for the exchange.
        GenericHandshake vDeviceHandshakeHelper = new HandshakeFactory().getHandshaker( aChannel );
        // Synchronized so two handshakes never run at once on the shared channel.
        return vDeviceHandshakeHelper.performHandshake( aChannel );
    }
}
