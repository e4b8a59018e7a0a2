/*
 * Collects the delayed response packets gathered for one asynchronous request, creating the list
 * lazily on first access so isEmpty and adders never see null.
 */
package com.velnenor.cs.device.io.diag.protocol.utils;

import java.util.ArrayList;
import java.util.List;

public class AsyncResponse
{

    private List<AsyncResponsePacket> aDelayedResponses;

    public boolean isEmpty()
    {
        return getDelayedResponses().isEmpty();
    }

    public List<AsyncResponsePacket> getDelayedResponses()
    {
        if (aDelayedResponses == null)
        {
            aDelayedResponses = new ArrayList<AsyncResponsePacket>();
        }
        return aDelayedResponses;
    }

    public void addDelayedResponse(AsyncResponsePacket packet)
    {
        getDelayedResponses().add(packet);
    }

}
