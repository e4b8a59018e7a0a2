package com.velnenor.cs.device.io.a2.protocol.communication;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * MessageFactory for creating messages from A2 data packets with data protocol.
 */
class ApplicationDataMessageFactory implements MessageFactory {
    @Override
    public Message createMessage(byte[] rawData) throws RemoteErrorException {
        // Request and response payloads share this protocol and are told apart only by the payload
        // itself.
        if (ApplicationMessage.isPayloadFromRequest(rawData)) {
            return ApplicationRequestMessage.createFromByteArray(rawData);
        } else {
            // It's not from a request so it's from a response.
            return ApplicationResponseMessage.createFromByteArray(rawData);
        }
    }
}
