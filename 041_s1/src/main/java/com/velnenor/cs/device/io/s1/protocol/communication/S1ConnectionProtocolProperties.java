package com.velnenor.cs.device.io.s1.protocol.communication;

public class S1ConnectionProtocolProperties
{
    /**
     * Default maximum payload per packet, in bytes, for both directions until the setters change
     * it.
     */
    private static final int S1_DEFAULT_PACKAGE_PAYLOAD_SIZE = 4096;

    private String aS1ProtocolVersion;
    private int aMaxRequestPayloadSize;
    private int aMaxResponsePayloadSize;

    public S1ConnectionProtocolProperties()
    {
        // Version one of the S1 protocol is by default target.
        aS1ProtocolVersion = "01";
        aMaxRequestPayloadSize = S1_DEFAULT_PACKAGE_PAYLOAD_SIZE;
        aMaxResponsePayloadSize = S1_DEFAULT_PACKAGE_PAYLOAD_SIZE;
    }

    /**
     * Returns the protocol version.
     */
    public String getS1ProtocolVersion()
    {
        return aS1ProtocolVersion;
    }

    /**
     * Set protocol version.
     */
    public void setS1ProtocolVersion(String pProtocolVersion)
    {
        this.aS1ProtocolVersion = pProtocolVersion;
    }

    /**
     * Returns the maximum request payload size.
     */
    public int getMaxRequestPayloadSize()
    {
        return aMaxRequestPayloadSize;
    }

    /**
     * Set the maximum request payload size.
     */
    public void setMaxRequestPayloadSize(int pMaxRequestPayloadSize)
    {
        this.aMaxRequestPayloadSize = pMaxRequestPayloadSize;
    }

    /**
     * Returns the maximum response payload size.
     */
    public int getMaxResponsePayloadSize()
    {
        return aMaxResponsePayloadSize;
    }

    /**
     * Set the maximum response payload size.
     */
    public void setMaxResponsePayloadSize(int pMaxResponsePayloadSize)
    {
        this.aMaxResponsePayloadSize = pMaxResponsePayloadSize;
    }

    /**
     * Only the exact string "01" counts as version one. A null version gives false.
     */
    public boolean matchesVersionOne()
    {
        if (aS1ProtocolVersion != null)
        {
            return "01".equals(aS1ProtocolVersion);
        }
        return false;
    }

}
