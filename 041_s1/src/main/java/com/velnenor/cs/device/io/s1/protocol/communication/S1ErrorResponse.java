/*
 * Represents an error reply to an S1 command, identified only by the command code it answers.
 */
package com.velnenor.cs.device.io.s1.protocol.communication;

public class S1ErrorResponse extends S1Command
{
    private S1ErrorResponse(int pCode)
    {
        super(pCode, COMMAND_TYPE_RESPONSE_ERROR);
    }

    /**
     * Factory method to create an error response.
     */
    public static S1ErrorResponse decodeFromStream(int pCommandCode, byte[] pResponseData)
    {
        // The response bytes are not read; the result holds just the code.
        return new S1ErrorResponse(pCommandCode);
    }

    @Override
    public boolean equals(Object pObject)
    {

        if (pObject instanceof S1ErrorResponse &&
                ((S1ErrorResponse) pObject).getCode() ==
                        this.getCode())
        {

            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Returns the code itself, matching equals, which compares codes only.
        return getCode();
    }
}
