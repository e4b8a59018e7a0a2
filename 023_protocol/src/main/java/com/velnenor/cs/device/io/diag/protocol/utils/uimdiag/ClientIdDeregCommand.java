package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Builds the frame that deregisters a client ID: a 4-byte header, then the low and high halves of
 * the ID.
 */
public class ClientIdDeregCommand extends Command{
    private UimDiagClientId aUimDiagClientId;

    public ClientIdDeregCommand(UimDiagClientId pUimDiagClientId) {
        super(64001);
        aUimDiagClientId = pUimDiagClientId;
    }

    @Override
    public byte[] getCommandFrame() {
        // 12 bytes: a 4-byte header, the 4-byte low ID at offset 4, and the 4-byte high ID at
        // offset 8.
        final byte[] ret = new byte[12];
        final byte[] header = getHeader();
        System.arraycopy(header, 0, ret, 0, header.length);
        // Low goes before high here, which is the opposite of the session order in
        // GenericSessionCommand.
        final int clientIdLow = aUimDiagClientId.getClientIdLow();
        System.arraycopy(ByteUtils.intToBytes(clientIdLow, 4, true), 0, ret, 4, 4);
        final int clientIdHigh = aUimDiagClientId.getClientIdHigh();
        System.arraycopy(ByteUtils.intToBytes(clientIdHigh, 4, true), 0, ret, 8, 4);
        return ret;
    }
}
