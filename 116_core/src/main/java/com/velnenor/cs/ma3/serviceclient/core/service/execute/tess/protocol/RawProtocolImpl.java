/*
 * Sends and receives raw bytes over a USB device's streaming sub-channel. On every call, each
 * method asks the device for its current channel and that channel's StreamingChannel sub-channel,
 * and turns any IOException into ServiceException.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.protocol;

import com.velnenor.cs.ma.domain.service.ServiceException;
import com.sonyericsson.cs.ma.tess.api.protocols.raw.RawProtocol;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;

/**
 * To access raw protocol functionality.
 */
class RawProtocolImpl implements RawProtocol {

    /**
     * Not final, but assigned only in the constructor.
     */
    private USBDevice aServiceableUnit;

    /**
     * Creates an instance of RawProtocol.
     */
    RawProtocolImpl(USBDevice serviceableUnit) {
        aServiceableUnit = serviceableUnit;
    }

    @Override
    public void sendData(byte[] data) throws ServiceException {
        try {
            aServiceableUnit.getChannel().getSubChannel(StreamingChannel.class).writeBytes(data);
        } catch (IOException e) {
            throw new ServiceException("Failed to send data", e);
        }
    }

    /**
     * expectedBytes is passed to readBytes unchanged; no range check is made here.
     */
    @Override
    public byte[] receiveData(int expectedBytes) throws ServiceException {
        try {
            return aServiceableUnit.getChannel().getSubChannel(StreamingChannel.class).readBytes(expectedBytes);
        } catch (IOException e) {
            throw new ServiceException("Failed to read data", e);
        }
    }

    /**
     * The check runs before the channel is touched. A value of 0 or -5 throws the unchecked
     * IllegalArgumentException, while 500 is passed on as milliseconds.
     */
    @Override
    public void setReadTimeOut(int millis) throws ServiceException {
        if (millis <= 0) {
            throw new IllegalArgumentException("Incorrect timeout value: " + millis);
        }

        try {
            aServiceableUnit.getChannel().getSubChannel(StreamingChannel.class).setReadTimeout(millis);
        } catch (IOException e) {
            throw new ServiceException("Failed to set time out.", e);
        }
    }

}
