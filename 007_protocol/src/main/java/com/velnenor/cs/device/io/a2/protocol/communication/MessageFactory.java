/*
 * Turns a received message byte array into a decoded Message, throwing RemoteErrorException when
 * the bytes are invalid.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

public interface MessageFactory
{
    Message createMessage(byte[] messageBytes) throws RemoteErrorException;
}
