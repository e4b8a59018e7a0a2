package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetProductIdFormulaCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetServerInfoCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetStartUpDataCall;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.internal.ErrorCodes;

import org.eclipse.core.runtime.Status;

/**
 * Getter for startup data from the server.
 */
class ServerStaticDataGetter implements StaticDataGetter {

    /**
     * The standard logger in the MA3 serviceclient plattform.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Time stamp of the last delete, in milliseconds since the Epoch.
     */
    private long aLastDeleteTimeStamp;

    /**
     * Get the startup data like tac, compatible command sets, permission info and related error
     * info from EMMA Server.
     *
     * @param startupCall the call to server
     * @return all set startup data if no error. <br>
     *         startupData.isResultOK() == false if EMMA has Error.
     * @throws Ma3ServerException if some error occur with server communication.
     */
    @Override
    public ServerResponse getStartupDataResponse(final GetStartUpDataCall startupCall)
            throws Ma3ServerException {
        // Credentials come from the shared authentication creator, and a session expiry triggers
        // one relogin and resend. ServerBusyException is not caught here and reaches the caller.
        return ServletCommunicator.sendWithAuthentication(startupCall);
    }

    /**
     * Most typical about info is EMMa server version, to see if major and minor numbers are
     * OK.
     * <p>
     * the about setting is usually called before the login to server.
     *
     * @param serverInfoCall the call to call to server
     * @return the set Server version from EMMA Server, if no error from EMMA Server
     * @throws Ma3ServerException if some error occur with server communication.
     */
    @Override
    public ServerResponse getServerInfo(final GetServerInfoCall serverInfoCall)
            throws Ma3ServerException {

        // generalHandler attaches the bare session id rather than credentials from the
        // authentication creator, so this call goes out with whatever session state exists at that
        // moment.
        return ServletCommunicator.generalHandler(serverInfoCall, null);
    }

    @Override
    public DataProdIdentificationFormula[] getFormulas() throws Ma3ServerException,
            SynchProductIdFormulaMethodException {
        final GetProductIdFormulaCall call = new GetProductIdFormulaCall();
        // The call interprets its own response. A null return means success, and anything else is
        // the error text used for the log and the exception below.
        String errorText =
                call.handleResponse(ServletCommunicator.sendWithAuthentication(call));

        // The errorText is null if no error has occurred.
        if (errorText == null) {
            final DataProdIdentificationFormula[] formulas = call.getFormulas();
            aLogger.debug("Got " + formulas.length + " ID formulas from server.");
            for (int i = 0; i < formulas.length; i++) {
                final DataProdIdentificationFormula f = formulas[i];
                // Every formula is written at trace level, so the volume of this output grows with
                // the number of formulas returned.
                aLogger.trace("Formula: '" + f.aName + "' = '" + f.aTextFormula
                        + "'");
            }
            return call.getFormulas();
        } else {
            aLogger.error(ErrorCodes.EC_08_02B,
                    "Error in startup sync! " + errorText);

            // Create an error status to send with the exception.
            final int severity = Status.ERROR;
            final String message = errorText;
            final String plugin = "com.velnenor.cs_ma3_client_sc";
            // The Eclipse Status constructor takes severity, plug-in identifier and message, in
            // that order, and the status travels inside the thrown exception.
            Status status = new Status(
                    severity, plugin, message);
            throw new SynchProductIdFormulaMethodException(status,
                    CoreMessages.ERROR_APP_METHOD_SYNCHPRODUCTIDFORMULA_CALL,
                    ErrorCodes.EC_08_02B);
        }
    }

    @Override
    public long getLastDeleteTimeStamp() {
        return aLastDeleteTimeStamp;
    }

}
