package com.velnenor.cs.ma.fc.localdb.crypto;

/**
 * Round keys for the SaferPlus algorithm
 */
class SaferKey {
    /**
     * makeSaferKey creates keys with 17, 25 or 33 round keys.
     */
    private final int aLength; // Number of 16 byte round keys
    private final byte[] aKey; // Key used
    
    /**
     * @param aLen is the number of 16 byte round keys.
     */
    SaferKey(int aLen) {
        aLength = aLen;
        // makeSaferKey fills this array in place through getKeyBytes.
        aKey = new byte[16 * aLen];
    }
    
    int getLenght() {
        return aLength;
    }
    
    byte[] getKeyBytes() {
        return aKey;
    }
}
