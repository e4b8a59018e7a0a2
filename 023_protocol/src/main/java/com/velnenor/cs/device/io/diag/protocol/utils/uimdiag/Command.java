package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Base for the diag subsystem commands. Each frame starts with the 4-byte header built by
 * getHeader.
 */
public abstract class Command {

    /**
     * The code and subsystem ID are fixed for every command, so only the subsystem command number
     * varies.
     */
    private byte aCmdCode = 0xffffff80;
    private byte aSubsysId = 0x00000021;
    private int aSubsysCmd;

    public Command(int pSubsysCmd) {
        aSubsysCmd = pSubsysCmd;
    }

    public int getSubsysCmd() {
        return aSubsysCmd;
    }

    /**
     * Subclasses call this after super() to reuse a parent frame layout under a different command
     * number.
     */
    public void setSubsysCmd(int pSubsysCmd) {
        aSubsysCmd = pSubsysCmd;
    }

    /**
     * The header is the command code, the subsystem ID, then the command number in 2 bytes at
     * offsets 2-3.
     */
    public byte[] getHeader() {
        final byte[] ret = new byte[2+2];
        ret[0] = aCmdCode;
        ret[1] = aSubsysId;
        final byte[] ancillarySubsysCode = new byte[2];
        System.arraycopy(ByteUtils.intToBytes(aSubsysCmd, 2, true), 0, ret, 2, 2);
        return ret;
    }

    public abstract byte[] getCommandFrame();

}
