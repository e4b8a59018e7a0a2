/*
 * Server call that requests the main script list for one system and service, narrowed by a search
 * criteria object, and keeps the list from the reply. The constructor fixes the three inputs, and
 * getRequest packs them into a new request each time it is called. handleResponse stores the list
 * from a reply of the expected type, and getScriptList returns it, so the list can be read only
 * after the reply has been handled.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetMainScriptListForUserRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetMainScriptListForUserResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServerUpdateSearchCriteria;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

public class GetMainScriptListForUserCall extends ServerCall_ServiceClient {

	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	private final long aSystemId;
	private final long aServiceId;
	private final DataServerUpdateSearchCriteria aSearchCriteria;

	/**
	 * Stays null until handleResponse has received a GetMainScriptListForUserResponse.
	 */
	private DataScriptListInfo[] aScriptList;


	public GetMainScriptListForUserCall(long systemId, long serviceId,
			DataServerUpdateSearchCriteria searchCriteria) {

		super();

		aSystemId = systemId;
		aServiceId = serviceId;
		aSearchCriteria = searchCriteria;
	}

	@Override
	public ClientRequest getRequest() {
		GetMainScriptListForUserRequest ret = new GetMainScriptListForUserRequest(
																 aSystemId,
																 aServiceId,
																 aSearchCriteria);

		return ret;
	}



	@Override
	public String handleResponse(ServerResponse response) {
		if (response instanceof GetMainScriptListForUserResponse) {
			aLogger.debug("Received GetMainScriptListForUserResponse from server.");
			GetMainScriptListForUserResponse castResponse = (GetMainScriptListForUserResponse) response;

			aScriptList = castResponse.getMainScriptList();

			// A null return marks the reply as accepted; for any other reply type, the else branch
			// returns whatever handleWrongResponse gives.
			return null;
		} else {
			return handleWrongResponse(response);
		}
	}

	/**
	 * No result check is made before returning, so a caller gets null if no matching reply was
	 * handled.
	 */
	public DataScriptListInfo[] getScriptList() {
		return aScriptList;
	}

}
