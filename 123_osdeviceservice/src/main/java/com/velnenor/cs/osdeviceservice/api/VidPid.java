/*
 * Holds a USB vendor id and product id as ints, parsed from hex strings or given directly, and
 * checks the pair against fixed vendor and YubiKey product sets. Equality uses both ids while the
 * hash uses only the product id. This stays consistent because equal pairs always share a product
 * id.
 */
package com.velnenor.cs.osdeviceservice.api;

import com.velnenor.cs.generic.bytes.ByteUtils;

public class VidPid {

    private static final int SEMC_VID = 0x0FCE;
    private static final int EMP_VID = 0xBDB;
    private static final int QC_VID = 0x5C6;
    /**
     * Has the same value as QC_VID, and isValidVendor accepts that vendor only when the product id
     * also has this value.
     */
    private static final int EDL_PID = 0x5C6; // EDL Pid is equal to QC VID
    private static final int ZERO_VID = 0;
    private static final int ZERO_PID = 0;
    private static final int YUBIKEY_VID = 0x1050;
    private static final int YUBIKEY_PID_OTP = 0x401;
    private static final int YUBIKEY_PID_OTP_FIDO = 0x403;
    private static final int YUBIKEY_PID_OTP_CCID = 0x405;
    private static final int YUBIKEY_PID_OTP_FIDO_CCID = 0x407;

    private final int aVid;
    private final int aPid;

    public VidPid(String pVid, String pPid) {
        // If either string is missing, both ids become zero, a pair that isValidVendor accepts and
        // toString prints as empty.
        if ((pVid == null) || (pPid == null)) {
            aVid = ZERO_VID;
            aPid = ZERO_PID;
        } else {
            byte[] vVidBytes = ByteUtils.decodeHex(pVid);
            byte[] vPidBytes = ByteUtils.decodeHex(pPid);
            aVid = ByteUtils.bytesToInt(vVidBytes, false);
            aPid = ByteUtils.bytesToInt(vPidBytes, false);
        }
    }

    public VidPid(int pVid, int pPid) {
        aVid = pVid;
        aPid = pPid;
    }

    public int getVid() {
        return aVid;
    }

    public int getPid() {
        return aPid;
    }

    public String getVidAsString() {
        return getFourPositionsHexString(aVid);
    }

    public String getPidAsString() {
        return getFourPositionsHexString(aPid);
    }

    public boolean isValidVendor() {
        // SEMC_VID and EMP_VID pass with any product id, while the QC vendor passes only with
        // EDL_PID; the all-zero pair passes too.
        if ((aVid == SEMC_VID) || (aVid == EMP_VID)
                || ((aVid == QC_VID) && (aPid == EDL_PID))
                || ((aVid == ZERO_VID) && (aPid == ZERO_PID))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isValidOTPYubiKey() {
        if ((aVid == YUBIKEY_VID) && ((aPid == YUBIKEY_PID_OTP) || (aPid == YUBIKEY_PID_OTP_CCID)
                || (aPid == YUBIKEY_PID_OTP_FIDO) || (aPid == YUBIKEY_PID_OTP_FIDO_CCID))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj instanceof VidPid) {
            VidPid vVidPid = (VidPid) pObj;
            if ((aVid == vVidPid.getVid()) && (aPid == vVidPid.getPid())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns empty when either id is zero, so vid 0x0FCE with pid 0 gives an empty string,
        // not a one-sided label.
        if ((aVid == ZERO_VID) || (aPid == ZERO_PID)) {
            return "";
        }

        return "Vid_" + getFourPositionsHexString(aVid) + "&Pid_" + getFourPositionsHexString(aPid);
    }

    @Override
    public int hashCode() {
        return aPid;
    }

    private static String getFourPositionsHexString(int pInt) {
        char[] vZeroArray = {'0', '0', '0', '0'};
        String vString = Integer.toHexString(pInt);
        // Left-pads to at least four lowercase hex digits: 0xBDB gives "bdb", so one zero is
        // prepended, giving "0bdb", and longer values keep all their digits.
        return String.copyValueOf(vZeroArray, 0, Math.max(0, (vZeroArray.length - vString.length()))) + vString;
    }
}
