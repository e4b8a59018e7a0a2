/*
 * Server call that asks for the selected service of a single script and domain id pair and keeps
 * the array of composition results from the reply. ServerScriptResourceGetter uses it instead of
 * GetTessServiceCall when a script is not server side or its security pass is zero. Callers read
 * the results through getServiceResult, which first runs verifyCorrectResult and can throw
 * Ma3ServerException.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SelectedTessServiceRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SelectedTessServiceResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptDomainId;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceCompositionResult;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

class SelectedTessServiceCall extends ServerCall_ServiceClient {

	private final long aDomainId;
	private final long aServiceId;
	private DataServiceCompositionResult[] aTessServiceResult;

	SelectedTessServiceCall(LegacyServiceId serviceId) {
		super();
		this.aServiceId = serviceId.getScriptId();
		this.aDomainId = serviceId.getDomainId();
	}

	@Override
	public ClientRequest getRequest() {
		// The request takes an array, but this call always sends exactly one DataScriptDomainId,
		// built from the script id and the domain id.
		SelectedTessServiceRequest ret = new SelectedTessServiceRequest(
				new DataScriptDomainId[]{
						new DataScriptDomainId(aServiceId, aDomainId)
				}
		);

		return ret;
	}

	@Override
	public String handleResponse(ServerResponse response) {
		if (response instanceof SelectedTessServiceResponse) {
			SelectedTessServiceResponse castResponse = (SelectedTessServiceResponse) response;
			// Replaced on each matching reply; other reply types leave it unchanged and go to
			// handleWrongResponse.
			aTessServiceResult =  castResponse.getSelectedTessService();
			return null;
		} else {
			return handleWrongResponse(response);
		}

	}

	public DataServiceCompositionResult[] getServiceResult() throws Ma3ServerException {
		verifyCorrectResult();
		return aTessServiceResult;
	}

}
