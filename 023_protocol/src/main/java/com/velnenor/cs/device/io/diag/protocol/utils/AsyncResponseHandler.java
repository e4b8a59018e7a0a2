package com.velnenor.cs.device.io.diag.protocol.utils;

import com.velnenor.cs.generic.bytes.ByteUtils;

public class AsyncResponseHandler
{

    private int aHandle;

    private int aSubsysCmdCode;

    // used to know when we are done
    private int aNumberOfExpectedDelayedResponses;

    private AsyncResponse aAsyncResponse;

    private int aCallbackCounter = 0;

    /**
     * Caps the total wait across all loop passes in getResponse at 30 seconds of summed timeouts.
     */
    private static int MAX_WAIT_TIME = 30 * 1000;

    /**
     * Creates the AsyncResponseHandler for a specific type of asynchronous
     * response.<br>
     * Used for matching async callback data packets and holding the resulting
     * asynchronous response.
     *
     * @param aHandle
     *            The deviceHandle for the device
     * @param aSubsysCmdCode
     *            The sub system command code for the expected response
     * @param aNumberOfExpectedDelayedResponses
     *            The number of packets expected to be in the <b>final</b>
     *            response. Asynchronous responses may contain a series of
     *            responses if they are large.
     */
    public AsyncResponseHandler(int aHandle, int aSubsysCmdCode,
            int aNumberOfExpectedDelayedResponses)
    {
        this.aHandle = aHandle;
        this.aSubsysCmdCode = aSubsysCmdCode;
        this.aNumberOfExpectedDelayedResponses = aNumberOfExpectedDelayedResponses;
        aAsyncResponse = new AsyncResponse();
    }

    public void handleAsyncCallbackData(AsyncCallbackData data)
    {
        AsyncResponsePacket delayedResponse = new AsyncResponsePacket(data.getData());
        // A delayed response count of 0 is dropped: it is neither stored nor counted and wakes no
        // waiter.
        if (delayedResponse.getDelatedResponseCount() == 0)
        {
            return;
        }

        aAsyncResponse.addDelayedResponse(delayedResponse);
        // Wake up any thread waiting in getResponse.
        synchronized (aAsyncResponse)
        {
            // The counter changes only under the response lock so a waiter's loop test sees it
            // consistently.
            aCallbackCounter++;
            aAsyncResponse.notifyAll();
        }

    }

    /**
     * Sets the number of delayed responses to wait for.
     *
     * @param aNumberOfExpectedDelayedResponses
     */
    public void setNumberOfExpectedDelayedResponses(int aNumberOfExpectedDelayedResponses)
    {
        this.aNumberOfExpectedDelayedResponses = aNumberOfExpectedDelayedResponses;
    }

    public int getHandle()
    {
        return aHandle;
    }

    public int getSubsysCmdCode()
    {
        return aSubsysCmdCode;
    }

    /**
     * Use if only one response packet exist, will wait on the
     * {@link AsyncResponse} until a message arrives or the maximum wait time
     * has been reached. NOTE: NOT TO BE USED IF MORE THEN ONE PACKET IN
     * RESPONSE.
     *
     * @param timeOutInMillis
     *            The timeout for waiting to next packet
     * @return the {@link AsyncResponse}, which is empty on timeout.
     */
    public AsyncResponse getResponse(long timeOutInMillis)
    {
        // Counts requested timeouts, not real elapsed time; an early wakeup still adds a full
        // timeOutInMillis.
        int aWaitedTimeInMillis = 0;
        synchronized (aAsyncResponse)
        {
            // With timeOutInMillis of 0, wait blocks until notified and the waited total never
            // grows, so only a packet ends the loop.
            while (aCallbackCounter < aNumberOfExpectedDelayedResponses
                    && aWaitedTimeInMillis < MAX_WAIT_TIME)
            {
                try
                {
                    // Any stored packet ends the wait, even when fewer than the expected number
                    // have arrived, which is why this suits single-packet responses only.
                    if (aAsyncResponse.isEmpty())
                    {
                        // A spurious wakeup or an interrupt just goes round the loop again.
                        aAsyncResponse.wait(timeOutInMillis);
                        aWaitedTimeInMillis += timeOutInMillis;
                    }
                    else
                    {
                        break;
                    }

                }
                catch (InterruptedException e)
                {

                }
            }
        }

        return aAsyncResponse;

    }

    public boolean matchesAsyncCallbackData(AsyncCallbackData data)
    {

        if (data.getHandle() != aHandle)
        {
            return false;
        }

        byte subSysCode[] = new byte[2];
        // Bytes 2 and 3 hold the subsystem command code; data shorter than 4 bytes throws here.
        System.arraycopy(data.getData(), 2, subSysCode, 0, 2);
        if (ByteUtils.bytesToInt(subSysCode, true) == aSubsysCmdCode)
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof AsyncResponseHandler)
        {
            AsyncResponseHandler responseHandler = ((AsyncResponseHandler) other);
            if (responseHandler.getHandle() == aHandle
                    && responseHandler.getSubsysCmdCode() == aSubsysCmdCode)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // For example, handle 3 and code 25 give 300025; this matches equals, which compares only
        // the handle and the code.
        return aHandle * 100000 + aSubsysCmdCode;
    }

}
