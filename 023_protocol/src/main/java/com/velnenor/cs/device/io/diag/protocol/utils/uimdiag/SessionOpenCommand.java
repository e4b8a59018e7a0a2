package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Opens a session for a registered client. The frame length depends on whether an AID has been
 * set.
 */
public class SessionOpenCommand extends Command{
    private int aSessionType;
    private byte[] aAID = {};

    private UimDiagClientId aUimDiagClientId;

    public SessionOpenCommand(UimDiagClientId pUimDiagClientId) {
        super(64002);
        aUimDiagClientId  = pUimDiagClientId;
    }

    public void setSessionType(int pSessionType) {
        aSessionType = pSessionType;
    }

    /**
     * Only a 16-byte AID is kept. Null or any other length leaves it empty, so the length field is
     * then sent as 0.
     */
    public void setAID(byte[] pAID) {
        if (pAID == null) {
            aAID = new byte[0];
        } else if (pAID.length == 16){
            // The caller's array is stored as given, so changes to it before the frame is built
            // will show in the frame.
            aAID = pAID;
        } else {
            aAID = new byte[0];
        }
    }

    @Override
    public byte[] getCommandFrame() {
        // 28 bytes without an AID, or 44 with one: header, client ID, session type, 8 reserved
        // bytes, AID length, then the AID.
        final byte[] ret = new byte[12 + 4 + 8 + 4 + aAID.length];
        final byte[] cmdCodeSubsysId = getHeader();
        System.arraycopy(cmdCodeSubsysId, 0, ret, 0, cmdCodeSubsysId.length);
        final int clientIdLow = aUimDiagClientId.getClientIdLow();
        System.arraycopy(ByteUtils.intToBytes(clientIdLow, 4, true), 0, ret, 4, 4);
        final int clientIdHigh = aUimDiagClientId.getClientIdHigh();
        System.arraycopy(ByteUtils.intToBytes(clientIdHigh, 4, true), 0, ret, 8, 4);
        System.arraycopy(ByteUtils.intToBytes(aSessionType, 4, true), 0, ret, 12, 4);
        // The 8 reserved bytes at offsets 16-23 are always zero.
        final byte[] rsvd = new byte[8];
        System.arraycopy(rsvd, 0, ret, 12 + 4, rsvd.length);
        final int aIDLen = aAID.length;
        System.arraycopy(ByteUtils.intToBytes(aIDLen, 4, true), 0, ret, 12 + 4 + 8, 4);
        System.arraycopy(aAID, 0, ret, 12 + 4 + 8 + 4, aAID.length);
        return ret;
    }
}
