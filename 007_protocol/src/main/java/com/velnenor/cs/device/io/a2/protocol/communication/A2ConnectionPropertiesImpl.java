/*
 * Holds six values given to the constructor: an in counter, an out counter and a maximum packet
 * size for each of the Acc and App sides. The getters return them unchanged, and nothing in the
 * class changes them afterwards.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.velnenor.cs.device.io.a2.A2ConnectionProperties;

public class A2ConnectionPropertiesImpl implements A2ConnectionProperties {

    /**
     * The counters are bytes, so any value from -128 to 127 is kept exactly as given; the
     * constructor checks no range.
     */
    private byte aAccInCounter;
    private byte aAccOutCounter;
    private byte aAppInCounter;
    private byte aAppOutCounter;
    /**
     * The packet sizes are stored as passed, including zero or negative values.
     */
    private int aAccMaximumPacketSize;
    private int aAppMaximumPacketSize;

    public A2ConnectionPropertiesImpl(byte accInCounter, byte accOutCounter, byte appInCounter, byte appOutCounter,
        int accMaximumPacketSize, int appMaximumPacketSize) {
        this.aAccInCounter = accInCounter;
        this.aAccOutCounter = accOutCounter;
        this.aAppInCounter = appInCounter;
        this.aAppOutCounter = appOutCounter;
        this.aAccMaximumPacketSize = accMaximumPacketSize;
        this.aAppMaximumPacketSize = appMaximumPacketSize;
    }



    @Override
    public byte getAccInCounter() {
        return aAccInCounter;
    }

    @Override
    public byte getAccOutCounter() {
        return aAccOutCounter;
    }

    @Override
    public byte getAppInCounter() {
        return aAppInCounter;
    }

    @Override
    public byte getAppOutCounter() {
        return aAppOutCounter;
    }

    @Override
    public int getAccMaximumPacketSize() {
        return aAccMaximumPacketSize;
    }

    @Override
    public int getAppMaximumPacketSize() {
        return aAppMaximumPacketSize;
    }
}
