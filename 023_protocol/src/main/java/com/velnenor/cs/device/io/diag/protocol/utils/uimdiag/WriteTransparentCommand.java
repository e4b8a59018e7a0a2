package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Reuses the transparent read layout under a different command number, with the data to write
 * appended at the end.
 */
public class WriteTransparentCommand extends ReadTransparentCommand {
    private byte[] aDataToWrtite;

    public WriteTransparentCommand(UimDiagSession pUimDiagSessionLow) {
        super(pUimDiagSessionLow);
        setSubsysCmd(64016);
    }

    /**
     * The data must be set before getCommandFrame is called, because its length sizes the frame
     * and it is dereferenced there.
     */
    public void setDataToWrtite(byte[] pDataToWrtite) {
        aDataToWrtite = pDataToWrtite;
    }

    @Override
    public byte[] getCommandFrame() {
        // 56 bytes of fixed fields plus the data. For example, 10 bytes of data gives a 66-byte
        // frame.
        final byte[] ret = new byte[8+4+4+4+4+4+4+16+4+4+aDataToWrtite.length];
        final byte[] sessionCmdNumSessionId = getHeaderAndSession();
        System.arraycopy(sessionCmdNumSessionId, 0, ret, 0, sessionCmdNumSessionId.length);

        final int offset = 0;
        System.arraycopy(ByteUtils.intToBytes(offset, 4, true), 0, ret, 8+4, 4);
        System.arraycopy(ByteUtils.intToBytes(aEfEnum, 4, true), 0, ret, 8+4+4, 4);
        final int access = 0;
        System.arraycopy(ByteUtils.intToBytes(access, 4, true), 0, ret, 8+4+4+4, 4);
        final int options = 0;
        System.arraycopy(ByteUtils.intToBytes(options, 4, true), 0, ret, 8+4+4+4+4, 4);
        final int pathLen = 16;
        System.arraycopy(ByteUtils.intToBytes(pathLen, 4, true), 0, ret, 8+4+4+4+4+4, 4);
        final byte[] path = ByteUtils.intToBytes(0, 16, true);
        System.arraycopy(path, 0, ret, 8+4+4+4+4+4+4, 4);
        final int rsvd = 0;
        System.arraycopy(ByteUtils.intToBytes(rsvd, 4, true), 0, ret, 8+4+4+4+4+4+16+4, 4);
        // aDataLength is set separately and is not derived from the data array, so the caller
        // keeps the two consistent.
        System.arraycopy(ByteUtils.intToBytes(aDataLength, 4, true), 0, ret, 8+4+4+4+4+4+16+4+4, 4);
        System.arraycopy(aDataToWrtite, 0, ret, 8+4+4+4+4+4+16+4+4+4, aDataToWrtite.length);
        return ret;
    }

}
