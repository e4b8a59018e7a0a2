package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Base for commands that act on an open session. They start with the header and the two session
 * halves.
 */
public abstract class GenericSessionCommand extends Command{
    private UimDiagSession aUimDiagSession;

    public GenericSessionCommand(int pSubsysCmd, UimDiagSession pUimDiagSession) {
        super(pSubsysCmd);
        aUimDiagSession = pUimDiagSession;
    }
    /**
     * 12 bytes: the header in 0-3, session high in 4-7, session low in 8-11.
     */
    public byte[] getHeaderAndSession() {
        // Written as 8+4 but always 12 bytes.
        final byte[] ret = new byte[8+4];
        final byte[] header = getHeader();
        System.arraycopy(header, 0, ret, 0, header.length);
        // High goes before low here, which is the opposite of the client ID order.
        final int sessionHigh = aUimDiagSession.getSessionHigh();
        System.arraycopy(ByteUtils.intToBytes(sessionHigh, 4, true), 0, ret, 4, 4);
        final int sessionLow = aUimDiagSession.getSessionLow();
        System.arraycopy(ByteUtils.intToBytes(sessionLow, 4, true), 0, ret, 8, 4);
        return ret;
    }
}
