/*
 * Performs one server call when constructed to fetch the logged-in user's alias and access status,
 * and keeps both for the two getters. The values are read from the call object after the exchange
 * whether or not it reported an error, so they stay fixed for the life of the instance.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetDeveloperWorldUserAliasResponse;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetDeveloperWorldUserAliasCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;

/**
 * Fetches the Developer World alias and access status of the logged in user.
 */
public class DeveloperWorldAliasContext {

  /** Logger. */
  private static LoggerInterface aLogger;

  /** The alias name of the logged in user. */
  private String vAlias;

  /** The access status. */
  private GetDeveloperWorldUserAliasResponse.Status vStatus;

  static {
    aLogger = LoggingHandler.createLogger();
  }

  public DeveloperWorldAliasContext() throws Ma3ServerException {
    String sError;
    final GetDeveloperWorldUserAliasCall call = new GetDeveloperWorldUserAliasCall();
    sError = null;
    try {
      // A busy server is caught and only logged at debug, which leaves sError null; any other
      // server exception from the exchange leaves the constructor.
      sError = call.handleResponse(ServletCommunicator.generalHandler(call, null));
    } catch (final ServerBusyException sbe) {
      aLogger.debug("Server Busy!");
    }
    // A non-null error text is logged together with an exception object, and construction still
    // goes on.
    if (sError != null) {
      aLogger.error(CoreAdapterErrorCodes.EC_B5_01B, "Server not responding correctly in Developer World",
          new Ma3ServerException());
    }
    // Both values are read even after a busy server or an error, so they hold whatever the call
    // object kept.
    vAlias = call.getDeveloperWorldUserAlias();
    vStatus = call.getDeveloperWorldStatus();

  }


    public String getDeveloperWorldUserAlias() {
    return vAlias;
  }

    public GetDeveloperWorldUserAliasResponse.Status getDeveloperWorldStatus() {
    return vStatus;
  }

}
