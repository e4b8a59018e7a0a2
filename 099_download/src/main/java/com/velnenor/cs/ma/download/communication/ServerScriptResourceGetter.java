/*
 * Gets update scripts and service calls from the server. getMatchingUpdateScripts runs one
 * GetAvailableUpdateScriptsCall through a StrictServletCallHandler created in the constructor,
 * then passes the script list to MatchingUpdateScriptsBuilder. getTessServiceCall only builds a
 * call; the caller then runs it through handleCalls.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateOptionCalculator;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCallHandlerInterface;
import com.velnenor.cs.ma3.serviceclient.core.communication.StrictServletCallHandler;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetAvailableUpdateScriptsCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;
import com.velnenor.cs.ma3.serviceclient.core.device.session.MatchingUpdateScripts;

/**
 * Handles ScriptResourceGetter calls to the server using {@link ServerCall_ServiceClient} calls
 * run through a StrictServletCallHandler.
 *
 */

public class ServerScriptResourceGetter implements ScriptResourceGetter {

	private final ServletCallHandlerInterface aServletCallHandler;
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	private final UpdateOptionCalculator aUpdateOptionCalculator;

	public ServerScriptResourceGetter(UpdateOptionCalculator updateOptionCalculator) {

		aUpdateOptionCalculator = updateOptionCalculator;
		// One handler serves every call made through this instance.
		aServletCallHandler =  new StrictServletCallHandler();

	}

	@Override
	public MatchingUpdateScripts getMatchingUpdateScripts(DataIdentifier[] productIdentifiers, boolean checkRequired)
			throws Ma3ServerException {
		GetAvailableUpdateScriptsCall call = new GetAvailableUpdateScriptsCall(productIdentifiers);

		aLogger.debug("Requesting SU and/or SUCR/SUCE scripts. " +
				"Nbr of identifiers are: " + productIdentifiers.length);
		
		if (checkRequired == false) {
			aLogger.debug("Check required identifiers set to false" +
					" is ignored when using server.");
		}
		
		// Runs the call before its list is read below.
		handleCalls(new ServerCall_ServiceClient[] {call});

		// An empty script list gives null without building a result.
		if (call.getUpdateScriptList().isEmpty()) {
			return null;
		}
		MatchingUpdateScriptsBuilder matchingUpdateSCriptsBuilder =
				new MatchingUpdateScriptsBuilder(call.getUpdateScriptList(), productIdentifiers, aUpdateOptionCalculator);

		// true takes the path that filters scripts by calculated update option and can return null
		// on conflicts; false returns the minimal selection by service name, with no update
		// option.
		return matchingUpdateSCriptsBuilder.createMatchingUpdatesResult(checkRequired);
	}

	@Override
	public void handleCalls(ServerCall_ServiceClient[] calls) throws Ma3ServerException {
		aServletCallHandler.handleCalls(calls);
		
	}

	@Override
	public ServerCall_ServiceClient getTessServiceCall(DataScriptWrapper dataScriptWrapper) {
		ServerCall_ServiceClient ret;
		LegacyServiceId serviceId = dataScriptWrapper.getServiceId();
		// GetTessServiceCall needs both conditions: a server-side script and a non-zero security
		// pass. Every other script gets a SelectedTessServiceCall, which sends no pass.
		if (dataScriptWrapper.isServerSide() && (dataScriptWrapper.getSecurityPass() != 0L )) {
			ret = new GetTessServiceCall(serviceId, dataScriptWrapper.getSecurityPass());
		} else {
			ret = new SelectedTessServiceCall(serviceId);
		}
		return ret;
	}

}
