/*
 * Answers command-support queries for one protocol, accepting only phone reset and shutdown.
 */
package com.velnenor.cs.ma.client.script.protocolsupport;

public class CalypsoFoxconnProtocolSupport implements ProtocolSupportInterface {

    @Override
    public boolean isCommandSupported(COMMAND command) {
        switch (command) {
            case PHONERESET:
            case SHUTDOWN:
                return true;
            // Every other COMMAND value lands here and is reported unsupported.
            default:
                return false;
        }
    }

}
