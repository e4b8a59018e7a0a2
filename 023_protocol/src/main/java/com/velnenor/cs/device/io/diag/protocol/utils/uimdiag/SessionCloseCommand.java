package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

/**
 * Closing a session sends only the header and the session ID, with no payload.
 */
public class SessionCloseCommand extends GenericSessionCommand {
    public SessionCloseCommand(UimDiagSession pUimDiagSessionHigh) {
        super(64003, pUimDiagSessionHigh);
    }
    @Override
    public byte[] getCommandFrame() {
        // 12 bytes: the header plus the session high and low halves.
        return getHeaderAndSession();
    }

}
