/*
 * Parses one delayed response from a DIAG async callback into header fields and the bytes that
 * follow. The constructor reads fixed offsets: byte 0 is the command code, byte 1 is not kept,
 * bytes 2–3 are the subsystem command code, 4–7 the command status, 8–9 the delayed response id,
 * 10–11 the delayed response count, and everything from byte 12 on is the raw payload. Every
 * multi-byte field is converted with ByteUtils.bytesToInt in the same mode. hasErrors and
 * getStatus both treat the first four payload bytes as a second status word, consulted only when
 * the command status is zero.
 */
package com.velnenor.cs.device.io.diag.protocol.utils;

import com.velnenor.cs.generic.bytes.ByteUtils;

public class AsyncResponsePacket
{

    private byte aCmdCode;

    private int aSubsysCmdCode;

    private int aCommandStatus;

    private int aDelayedResponseId;

    private int aDelatedResponseCount;

    private byte aRawPayload[];

    /**
     * The array must hold at least 12 bytes or the copies throw; exactly 12 bytes gives an empty
     * payload.
     */
    public AsyncResponsePacket(byte[] data)
    {
        aCmdCode = data[0];

        byte ssCmd[] = new byte[2];
        System.arraycopy(data, 2, ssCmd, 0, 2);
        aSubsysCmdCode = ByteUtils.bytesToInt(ssCmd, true);

        byte commandStatus[] = new byte[4];
        System.arraycopy(data, 4, commandStatus, 0, 4);
        aCommandStatus = ByteUtils.bytesToInt(commandStatus, true);

        byte delayedResponseId[] = new byte[2];
        System.arraycopy(data, 8, delayedResponseId, 0, 2);
        aDelayedResponseId = ByteUtils.bytesToInt(delayedResponseId, true);

        byte delayedResponseCount[] = new byte[2];
        System.arraycopy(data, 10, delayedResponseCount, 0, 2);
        aDelatedResponseCount = ByteUtils.bytesToInt(delayedResponseCount, true);

        aRawPayload = new byte[data.length - 12]; // 2 cmd + 2 sscmd + 4 status
                                                  // + 2 id + 2 count = 12
        System.arraycopy(data, 12, aRawPayload, 0, aRawPayload.length);

    }

    public byte getCmdCode()
    {
        return aCmdCode;
    }

    public void setCmdCode(byte aCmdCode)
    {
        this.aCmdCode = aCmdCode;
    }

    public int getSubsysCmdCode()
    {
        return aSubsysCmdCode;
    }

    public void setSubsysCmdCode(int aSubsysCmdCode)
    {
        this.aSubsysCmdCode = aSubsysCmdCode;
    }

    public int getCommandStatus()
    {
        return aCommandStatus;
    }

    public void setCommandStatus(int aCommandStatus)
    {
        this.aCommandStatus = aCommandStatus;
    }

    public int getDelayedResponseId()
    {
        return aDelayedResponseId;
    }

    public void setDelayedResponseId(int aDelayedResponseId)
    {
        this.aDelayedResponseId = aDelayedResponseId;
    }

    /**
     * AsyncResponseHandler discards any packet for which this returns 0.
     */
    public int getDelatedResponseCount()
    {
        return aDelatedResponseCount;
    }

    public void setDelatedResponseCount(int aDelatedResponseCount)
    {
        this.aDelatedResponseCount = aDelatedResponseCount;
    }

    public byte[] getRawPayload()
    {
        return aRawPayload;
    }

    public void setRawPayload(byte[] aRawPayload)
    {
        this.aRawPayload = aRawPayload;
    }

    /**
     * Will check whether this response has errors or not: a non-zero
     * aCommandStatus or a non-zero status at the start of the payload.
     *
     * @return true if response has errors, false if not
     */
    public boolean hasErrors()
    {
        // The command status wins: any non-zero value is an error whatever the payload holds.
        if (aCommandStatus != 0)
        {
            return true;
        }
        else if (aRawPayload == null || aRawPayload.length < 4)
        {
            // A payload under 4 bytes has no status word and counts as no error, whereas getStatus
            // returns -1 for the same packet.
            return false;
        }
        else
        {
            byte payloadStatus[] = new byte[4];
            System.arraycopy(aRawPayload, 0, payloadStatus, 0, 4);
            if (ByteUtils.bytesToInt(payloadStatus, true) != 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Will return the payload status for this response, or -1 if the
     * aCommandStatus is not 0 or the payload is too short.
     *
     * @return the status
     */
    public int getStatus()
    {
        if (aCommandStatus != 0)
        {
            // Both failure cases return -1; check getCommandStatus to tell them apart.
            return -1;
        }
        else if (aRawPayload == null || aRawPayload.length < 4)
        {
            return -1;
        }
        else
        {
            byte payloadStatus[] = new byte[4];
            System.arraycopy(aRawPayload, 0, payloadStatus, 0, 4);
            return ByteUtils.bytesToInt(payloadStatus, true);
        }
    }

}
