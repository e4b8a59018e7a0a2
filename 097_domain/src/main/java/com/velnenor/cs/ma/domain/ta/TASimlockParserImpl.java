package com.velnenor.cs.ma.domain.ta;

/**
 * Reads the SIM lock status from the legacy COPS security data of TA unit 2010 (GDFS item 0x1062
 * on older platforms). The security block starts with the 20 tamper bytes that tell whether the
 * unit is activated; the lock setting of each of the six lock categories follows, one byte per
 * category, in the order of the six NCK records of the lock algorithm block. A setting of 0 means
 * that the category is not locked.
 *
 */
public class TASimlockParserImpl {

    private static final int TAMPER_BYTES_SIZE = 20;
    private static final int NBR_OF_LOCK_CATEGORIES = 6;

    private TASimlockParserImpl() {
        //Private to avoid initialize of util class
    }

    /**
     * Returns the SIM lock status of legacy COPS security data.
     *
     * @param pSecurityData
     *            the security block of TA unit 2010, starting with the tamper bytes
     * @return true if any lock category is locked
     * @throws ArrayIndexOutOfBoundsException
     *             if the data is too short to hold the lock settings
     */
    public static boolean legacyGetTASimlockStatus(byte[] pSecurityData) {
        boolean vLocked = false;
        for (int vCategory = 0; vCategory < NBR_OF_LOCK_CATEGORIES; vCategory++) {
            vLocked |= pSecurityData[TAMPER_BYTES_SIZE + vCategory] != 0;
        }
        return vLocked;
    }
}
