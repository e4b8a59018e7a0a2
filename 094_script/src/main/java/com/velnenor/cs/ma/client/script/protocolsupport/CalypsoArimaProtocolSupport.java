package com.velnenor.cs.ma.client.script.protocolsupport;

/**
 * Protocol Support for Calypso and ARIMA.
 * All commands not listed in {@link #isCommandSupported} are non-supported
 */

public class CalypsoArimaProtocolSupport implements ProtocolSupportInterface {

    /*
     * (non-Javadoc)
     *
     * @see com.velnenor.cs.ma.client.script.protocolsupport.ProtocolSupportInterface#isCommandSupported(
     * com.velnenor.cs.ma.client.script.protocolsupport.ProtocolSupportInterface.COMMAND)
     */
    @Override
    public boolean isCommandSupported(COMMAND command) {
        // Only phone reset and shutdown are supported; a null command throws NullPointerException
        // when the switch reads it.
        switch (command) {
            case PHONERESET:
            case SHUTDOWN:
                return true;
            // Any other COMMAND value, including ones added later, falls here and is reported as
            // unsupported.
            default:
                return false;
        }
    }
}
