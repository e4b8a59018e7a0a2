package com.velnenor.cs.device.io.a2.protocol.communication;

/**
 * Error code in the PROTROM protocol specification.
 *
 */
public class ProtromErrorCode
{
    // Module identifier
    private byte aErrorModule;

    // COPS code
    private byte aCopsCode;

    /**
     * Constructor
     *
     * @param aErrorModule
     *            the error module
     * @param aCopsCode
     *            the COPS code
     */
    public ProtromErrorCode(byte aErrorModule, byte aCopsCode)
    {
        this.aErrorModule = aErrorModule;
        this.aCopsCode = aCopsCode;
    }

    /**
     * Getter for the error module
     *
     * @return the error module
     */
    public byte getErrorModule()
    {
        return aErrorModule;
    }

    /**
     * Getter for the COPS code
     *
     * @return the COPS code
     */
    public byte getCopsCode()
    {
        return aCopsCode;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // Integer.toHexString sign-extends the byte, so a negative value such as (byte) 0x80
        // prints as ffffff80 instead of 80.
        sb.append("(Module: " + Integer.toHexString(aErrorModule));
        sb.append(", COPS code: " + Integer.toHexString(aCopsCode) + ")");

        return sb.toString();
    }
}
