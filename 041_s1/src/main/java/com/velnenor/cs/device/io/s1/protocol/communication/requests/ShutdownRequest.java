package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;

/**
 * Represents a protocol command.
 *
 *
 */
public class ShutdownRequest extends S1Request
{
    public final static int SHUTDOWN_MODE_NORMAL = 0x00;
    public final static int SHUTDOWN_MODE_DISCONNECT = 0x01;
    public final static int SHUTDOWN_MODE_RESTART = 0x03;

    private int aShutdownMode;

    /**
     * Constructor for a Shutdown request.
     *
     * @param pShutdownMode indicates what the loader should do after the shutdown command has been
     * successfully executed.
     * <ul>
     * <li>0x00=normal</li>
     * <li>0x01=disconnect</li>
     * <li>0x03=restart</li>
     * </ul>
     */
    public ShutdownRequest(int pShutdownMode)
    {
        super(COMMAND_CODE_SHUTDOWN);

        // The mode is not validated, and any int is accepted. Only the low byte is sent, so 0x100
        // is encoded as 0x00.
        aShutdownMode = pShutdownMode;
    }

    @Override
    public byte[] getPayload()
    {
        // This single byte tells the loader what to do after a successful shutdown: 0x00 normal,
        // 0x01 disconnect, 0x03 restart.
        return new byte[] {(byte)aShutdownMode};
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof ShutdownRequest)
        {
            if (this.aShutdownMode == ((ShutdownRequest)pObject).getShutdownMode())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes on the command code 0x04, which agrees with equals because equal requests share
        // that code.
        return getCode();
    }

    /**
     * Gets the shut down mode that was specified in this request.
     *
     * @return The shutdown mode.
     */
    public int getShutdownMode()
    {
        return aShutdownMode;
    }
}
