package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetProductSynchListRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetProductSynchListResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProductSynch;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

/**
 * ServerCall that gets a list of synchronized products.
 * 
 */
public class GetProductSynchListCall extends ServerCall_ServiceClient {

	private DataProductSynch[] aSynchProducts;

	@Override
	public ClientRequest getRequest() {
		return new GetProductSynchListRequest();
	}

	@Override
	public String handleResponse(ServerResponse response) {
		// Returning null signals success; otherwise the message from handleWrongResponse is
		// returned so the caller can report it.
		if (response instanceof GetProductSynchListResponse) {
			GetProductSynchListResponse castedResponse = (GetProductSynchListResponse) response;
			aSynchProducts = castedResponse.getSynchProducts();
			return null;
		} else {
			String errorMessage = handleWrongResponse(response);
			return errorMessage;
		}

	}

	/**
	 * Get a list of synchronized products.
	 * 
	 * @return The list.
	 * @throws Ma3ServerException
	 *             If there is a problem or there is no or no relevant list in
	 *             the response.
	 */
	public DataProductSynch[] getSynchProducts() throws Ma3ServerException {
		// Called first so a failed or wrong response raises Ma3ServerException instead of
		// returning a stale or null list.
		verifyCorrectResult();
		return aSynchProducts;
	}

}
