/*
 * Dispatches a received PROTROM message to the decoder for its PDU type. createMessage reads the
 * first byte as the type and passes the whole array, type byte included, to that subclass's static
 * decodeFromByteArray. That decoder checks type and length again and extracts the fields. Arrays
 * too short to hold a type, and types without a case, are logged as protocol violations and raise
 * RemoteErrorException.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

class ProtromMessageFactory implements MessageFactory
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public Message createMessage(byte[] messageBytes) throws RemoteErrorException
    {
        // Set only on the two failure paths, each of which throws right after, so this final
        // variable is assigned at most once.
        final String msg;
        // Guards the read of messageBytes[0] below, so an empty array yields a
        // RemoteErrorException instead of an index exception.
        if (messageBytes.length < 1)
        {
            msg =
                "PROTROM message too short, must be at least one byte, got "
                    + messageBytes.length + " byte(s).";

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_09E, "A2 protocol violation: " + msg);

            throw new RemoteErrorException(msg);
        }
        final byte pduType = messageBytes[0];

        Message protromMessage = null;

        // Parse PROTROM message depending on PDU type
        switch (pduType)
        {
            case 0x01:
                protromMessage = HeaderPduProtromMessage.decodeFromByteArray(messageBytes);
                break;

            case PayloadPduProtromMessage.PDU_TYPE_PAYLOAD_PDU:
                protromMessage = PayloadPduProtromMessage.decodeFromByteArray(messageBytes);
                break;

            case PayloadFinalPduProtromMessage.PDU_TYPE_PAYLOAD_FINAL_PDU:
                protromMessage = PayloadFinalPduProtromMessage.decodeFromByteArray(messageBytes);
                break;

            // For example, {0x04, 0x00} arrives here and decodes to a successful
            // ResultPduProtromMessage.
            case ResultPduProtromMessage.PDU_TYPE_RESULT_PDU:
                protromMessage = ResultPduProtromMessage.decodeFromByteArray(messageBytes);
                break;

            case ReadyToReceivePduProtromMessage.PDU_TYPE_READY_TO_RECEIVE_PDU:
                protromMessage = ReadyToReceivePduProtromMessage.decodeFromByteArray(messageBytes);
                break;

            case 0x06:
                protromMessage = ErrorDataPduProtromMessage.decodeFromByteArray(messageBytes);
                break;

            case 0x08:
                protromMessage =
                    IntrinsicRequestPduProtromMessage.decodeFromByteArray(messageBytes);
                break;

            case 0x09:
                protromMessage =
                    IntrinsicResponsePduProtromMessage.decodeFromByteArray(messageBytes);
                break;

            // Any type byte without a case above, such as 0x07, ends here; it is printed in signed
            // decimal.
            default:
                msg = "Unsupported or invalid PROTROM message PDU type: " + pduType;
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_09F, "A2 protocol violation: " + msg);
                throw new RemoteErrorException(msg);
        }
        return protromMessage;
    }

}
