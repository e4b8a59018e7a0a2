/*
 * Server call that fetches one service composition, addressed by the script and domain ids of a
 * LegacyServiceId plus a security pass. The constructor takes the ids out of the LegacyServiceId
 * once, and getRequest sends them. handleResponse keeps the service from a reply of the expected
 * type, and getService returns it after verifyCorrectResult, which can throw Ma3ServerException.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetTessServiceRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetTessServiceResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceComposition;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

class GetTessServiceCall extends ServerCall_ServiceClient {

	private final long aSecurePass;
	private final long aServiceId;
	private final long aDomainId;

	private DataServiceComposition aTessService;

	GetTessServiceCall(LegacyServiceId serviceId, long secPass ) {
		super();
		// The script id of the LegacyServiceId is the value sent as the service id.
		this.aServiceId = serviceId.getScriptId();
		this.aDomainId = serviceId.getDomainId();
		this.aSecurePass = secPass;
	}

	@Override
	public ClientRequest getRequest() {
		GetTessServiceRequest ret = new GetTessServiceRequest(
				aServiceId,
				aDomainId,
				aSecurePass);

		return ret;
	}

	@Override
	public String handleResponse(ServerResponse response) {
		if (response instanceof GetTessServiceResponse) {
			GetTessServiceResponse castResponse = (GetTessServiceResponse) response;
			aTessService =  castResponse.getService();
			return null;
		} else {
			return handleWrongResponse(response);
		}
	}

	public DataServiceComposition getService() throws Ma3ServerException {
		verifyCorrectResult();
		return aTessService;
	}


}
