/*
 * Reports whether a command is supported: six listed commands return true and every other command
 * returns false.
 */
package com.velnenor.cs.ma.client.script.protocolsupport;

public class ProtromProtocolSupport implements ProtocolSupportInterface {

    @Override
    public boolean isCommandSupported(COMMAND command) {
        switch (command) {
            case READYTORECEIVELOADER:
            case GETMEDOMAIN:
            case GETIMEI:
            case GETPAF:
            case GETCID:
            case GETOTPLOCKSTATUS:
                return true;
            // Commands not listed above fall through to here and are unsupported.
            default:
                return false;
        }
    }

}
