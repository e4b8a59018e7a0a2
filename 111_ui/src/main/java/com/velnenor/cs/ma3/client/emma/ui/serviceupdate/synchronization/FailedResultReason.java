/*
 * Describes one failure outcome of a service update as a device session result code plus an HTTP
 * status, and maps that pair to a display message and to whether the service is removed locally.
 * Equality and hashing use both numbers, so the type works as a grouping key, while ordering uses
 * the message text instead.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate.synchronization;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

/**
 * {@link FailedResultReason}
 * Objects of this class represent a specific failed reason.
 */
class FailedResultReason implements Comparable<FailedResultReason>
{
    private final int aDeviceSessionResultCodes;
    private final int aHTTPStatusCode;

    FailedResultReason(int pDeviceSessionResultCode, int pHTTPStatusCode)
    {
        this.aDeviceSessionResultCodes = pDeviceSessionResultCode;
        this.aHTTPStatusCode = pHTTPStatusCode;
    }

    /**
     * True only for result codes 20 and 9. Every other code, including -30, means the service is
     * kept and its update is skipped, which is how ServiceUpdateResult picks its heading.
     */
    boolean isServiceDeletedFromLocalStorage()
    {
        switch (aDeviceSessionResultCodes)
        {
            case 20: // service has an incorrect environment id
            case 9:  // service no longer accessible
            {
                return true;
            }
            default:
            {
                return false;
            }
        }
    }

    /**
     * Only code -30 uses the HTTP status: with status 404 the result is the NetworkError text
     * followed by "404.", and a status stored as 0 ends in "0.". Codes 9 and 20 ignore the status.
     */
    String getErrorMessage()
    {
        switch (aDeviceSessionResultCodes)
        {
            case 9:
            {
                return EmmaUIMessages.ServiceNotAccessibleAnymoreAccessRevoked;
            }
            case 20:
            {
                return EmmaUIMessages.ServiceExecutionWrapper_ServiceNotAccessibleInvalidEnvironmentConfig;
            }
            case -30:
            {
                return String.format("%s%d.", EmmaUIMessages.NetworkError, aHTTPStatusCode);
            }
            default:
            {
                return "Unkown Error";
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With code 9 and status 0 this gives 31 * (31 + 9) + 0 = 1240.
        result = prime * result + aDeviceSessionResultCodes;
        result = prime * result + aHTTPStatusCode;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FailedResultReason other = (FailedResultReason)obj;
        if (aDeviceSessionResultCodes != other.aDeviceSessionResultCodes)
            return false;
        if (aHTTPStatusCode != other.aHTTPStatusCode)
            return false;
        return true;
    }

    @Override
    public int compareTo(FailedResultReason pFailedResultReason)
    {
        // Orders by message text, so two reasons with code 9 but different HTTP statuses compare
        // as 0 while equals reports them as different.
        return getErrorMessage().compareTo(pFailedResultReason.getErrorMessage());
    }
}
