/*
 * Stand-in for the configuration class of Serialio, the commercial serial-port library that the
 * program uses on Windows and that no package registry serves. It holds the members that
 * 132_serialio calls, with Serialio's codes: data bits, parity, stop bits, handshake and bit-rate
 * indices.
 */
package Serialio;

/**
 * The configuration of one serial port.
 */
public class SerialConfig {

    private final String aPortName;
    private int aDataBits;
    private int aParity;
    private int aStopBits;
    private int aHandshake;
    private int aBitRate;
    private int aRxLen;
    private int aTxLen;

    public SerialConfig(String pPortName) {
        aPortName = pPortName;
    }

    public String getPortName() {
        return aPortName;
    }

    /** @param pDataBits 0 to 3 for 5 to 8 data bits. */
    public void setDataBits(int pDataBits) {
        aDataBits = pDataBits;
    }

    public int getDataBits() {
        return aDataBits;
    }

    /** @param pParity 0 none, 1 odd, 2 even. */
    public void setParity(int pParity) {
        aParity = pParity;
    }

    public int getParity() {
        return aParity;
    }

    /** @param pStopBits 0 for one stop bit, 1 for two. */
    public void setStopBits(int pStopBits) {
        aStopBits = pStopBits;
    }

    public int getStopBits() {
        return aStopBits;
    }

    /** @param pHandshake 0 none, 1 XON/XOFF. */
    public void setHandshake(int pHandshake) {
        aHandshake = pHandshake;
    }

    public int getHandshake() {
        return aHandshake;
    }

    /** @param pBitRate the bit-rate index: 7 is 9600 baud, each next index doubles it. */
    public void setBitRate(int pBitRate) {
        aBitRate = pBitRate;
    }

    public int getBitRate() {
        return aBitRate;
    }

    public void setRxLen(int pRxLen) {
        aRxLen = pRxLen;
    }

    public int getRxLen() {
        return aRxLen;
    }

    public void setTxLen(int pTxLen) {
        aTxLen = pTxLen;
    }

    public int getTxLen() {
        return aTxLen;
    }
}
