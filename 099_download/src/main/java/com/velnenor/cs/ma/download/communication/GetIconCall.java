/*
 * Describes an icon fetch that holds the icon id, last-updated stamp and secure pass. Each
 * getRequest call builds a fresh GetIconRequest from these values. A matching GetIconResponse
 * stores the icon data, which getIconData returns after the inherited result check. Equality and
 * hash code use only those three request values, so two calls for the same request compare equal
 * whatever icon data they have received.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetIconRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetIconResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

public class GetIconCall extends ServerCall_ServiceClient {

    private final long aIconId;
    private final long aIconLastUpdated;
    private final long aSecurePass;

    /** The resulting icon. */
    private DataIcon aIconData;

    /**
     * GetIconCall constructor
     *
     * @param iconId the icon id to get.
     * @param lastUpdated the last updated time stamp to get the icon.
     * @param securePass the secure pass to get the icon.
     */
    public GetIconCall(final long iconId, final long lastUpdated, final long securePass) {
        aIconId = iconId;
        aIconLastUpdated = lastUpdated;
        aSecurePass = securePass ;
    }

    /**
     * {@inheritDoc}
     */
    public ClientRequest getRequest() {
        return new GetIconRequest(aIconId, aIconLastUpdated, aSecurePass);
    }

    public DataIcon getIconData() throws Ma3ServerException {
        // The inherited check runs first, and aIconData is null until a GetIconResponse has been
        // handled.
        verifyCorrectResult();
        return aIconData;
    }

    @Override
    public String handleResponse(final ServerResponse response) {
        // Any response that is not a GetIconResponse leaves aIconData untouched and goes to the
        // inherited handleWrongResponse.
        if (response instanceof GetIconResponse) {
            GetIconResponse iconResponse = (GetIconResponse) response;
            aIconData = iconResponse.getIconData();
            return null;
        }
        return handleWrongResponse(response);
    }

    public long getIconId() {
        return aIconId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded to an int by XOR-ing its high and low 32 bits, then mixed in with
        // the 31 multiplier. For example, an icon id of 1 gives (int)(1 ^ 0) = 1, so result
        // becomes 31 * 1 + 1 = 32 after this step.
        result = prime * result + (int) (aIconId ^ (aIconId >>> 32));
        result = prime * result + (int) (aIconLastUpdated ^ (aIconLastUpdated >>> 32));
        result = prime * result + (int) (aSecurePass ^ (aSecurePass >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses exact class comparison rather than instanceof, so an instance of a subclass never
        // equals a GetIconCall even with the same three fields.
        if (getClass() != obj.getClass())
            return false;
        GetIconCall other = (GetIconCall) obj;
        if (aIconId != other.aIconId) {
            return false;
        }
        if (aIconLastUpdated != other.aIconLastUpdated) {
            return false;
        }
        if (aSecurePass != other.aSecurePass) {
            return false;
        }
        return true;
    }

}
