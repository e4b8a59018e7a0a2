package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

/**
 * Builds the frame that registers a client: the 4-byte header followed by one client ID byte.
 */
public class ClientIdRegCommand extends Command{
    private byte aClientId;

    public ClientIdRegCommand(byte pClientId) {
        super(64000);
        aClientId = pClientId;
    }

    @Override
    public byte[] getCommandFrame() {
        // 5 bytes: the 4-byte header plus one byte at offset 4.
        final byte[] ret = new byte[5];
        final byte[] header = getHeader();
        System.arraycopy(header, 0, ret, 0, header.length);
        ret[4] = aClientId;
        return ret;
    }
}
