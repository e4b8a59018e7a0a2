package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Reuses the transparent read fields (aEfEnum, aDataLength) under a different command number, and
 * adds a record number.
 */
public class ReadRecordCommand extends ReadTransparentCommand {
    private int aRecordNumber;

    public ReadRecordCommand(UimDiagSession pUimDiagSession) {
        super(pUimDiagSession);
        setSubsysCmd(64013);
    }

    public void setRecordNumber(int pRecordNumber) {
        aRecordNumber = pRecordNumber;
    }
    @Override
    public byte[] getCommandFrame() {
        // 56 bytes: 12 header and session bytes, five 4-byte words, a 16-byte path, then the
        // record number and data length.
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
        // The path field is always declared as 16 bytes long.
        final int pathLen = 16;
        System.arraycopy(ByteUtils.intToBytes(pathLen, 4, true), 0, ret, 8+4+4+4+4+4, 4);
        // The path bytes stay all zero. Only their position and length matter here.
        final byte[] path = new byte[16];
        System.arraycopy(path, 0, ret, 8+4+4+4+4+4+4, path.length);
        // The record number is at offset 48 and the data length at offset 52. An unset field is
        // sent as 0.
        System.arraycopy(ByteUtils.intToBytes(aRecordNumber, 4, true), 0, ret, 8+4+4+4+4+4+4+16, 4);
        System.arraycopy(ByteUtils.intToBytes(aDataLength, 4, true), 0, ret, 8+4+4+4+4+4+4+16+4, 4);
        return ret;
    }
}
