package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;
import com.velnenor.cs.ma3.serviceclient.core.device.session.MatchingUpdateScripts;

/**
 * Common interface for script resource getters such as {@link ServerScriptResourceGetter}.
 *
 */

public interface ScriptResourceGetter {

	/**
	 * Returns null when no matching scripts are found.
	 */
	MatchingUpdateScripts getMatchingUpdateScripts(DataIdentifier[] productIdentifiers,
			 boolean checkDependencies) throws Ma3ServerException;

	 /**
     * Common method to handle all calls in the same manner.
     * @param calls Array holding all the calls of interest.
     * @throws Ma3ServerException if the calls could not be handled.
     */
	void handleCalls (ServerCall_ServiceClient[] calls) throws Ma3ServerException;

	/**
	 * Returns a call that is not yet handled; pass it to handleCalls before reading its result.
	 */
	ServerCall_ServiceClient getTessServiceCall(DataScriptWrapper dataScriptWrapper) throws Ma3ServerException;

}
