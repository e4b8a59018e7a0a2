/*
 * Base for successful S1 responses, tagged with the OK response type.
 */
package com.velnenor.cs.device.io.s1.protocol.communication;

public class S1Response extends S1Command
{
    protected S1Response(int pCode)
    {
        super(pCode, COMMAND_TYPE_RESPONSE_OK);
    }

}
