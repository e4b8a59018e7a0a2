package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Reads data of aDataLength bytes from the file selected by aEfEnum. Both fields default to 0
 * until their setters are called.
 */
public class ReadTransparentCommand extends GenericSessionCommand {
    protected int aEfEnum;
    protected int aDataLength;

    public ReadTransparentCommand(UimDiagSession pUimDiagSessionHigh) {
        super(64014, pUimDiagSessionHigh);
    }

    public void setEfEnum(int pEfEnum) {
        aEfEnum = pEfEnum;
    }

    public void setDataLength(int pDataLength) {
        aDataLength = pDataLength;
    }

    @Override
    public byte[] getCommandFrame() {
        // 56 bytes in total, with the same size and leading fields as ReadRecordCommand.
        final byte[] ret = new byte[8+4+4+4+4+4+4+16+4+4];
        final byte[] sessionCmdNumSessionId = getHeaderAndSession();
        System.arraycopy(sessionCmdNumSessionId, 0, ret, 0, sessionCmdNumSessionId.length);

        // The offset, access and options words are always sent as zero.
        final int offset = 0;
        System.arraycopy(ByteUtils.intToBytes(offset, 4, true), 0, ret, 8+4, 4);
        System.arraycopy(ByteUtils.intToBytes(aEfEnum, 4, true), 0, ret, 8+4+4, 4);
        final int access = 0;
        System.arraycopy(ByteUtils.intToBytes(access, 4, true), 0, ret, 8+4+4+4, 4);
        final int options = 0;
        System.arraycopy(ByteUtils.intToBytes(options, 4, true), 0, ret, 8+4+4+4+4, 4);
        // The length field always says 16 path bytes.
        final int pathLen = 16;
        System.arraycopy(ByteUtils.intToBytes(pathLen, 4, true), 0, ret, 8+4+4+4+4+4, 4);
        final byte[] path = ByteUtils.intToBytes(0, 16, true);
        System.arraycopy(path, 0, ret, 8+4+4+4+4+4+4, 4);
        final int rsvd = 0;
        System.arraycopy(ByteUtils.intToBytes(rsvd, 4, true), 0, ret, 8+4+4+4+4+4+16+4, 4);
        System.arraycopy(ByteUtils.intToBytes(aDataLength, 4, true), 0, ret, 8+4+4+4+4+4+16+4+4, 4);
        return ret;
    }
}
