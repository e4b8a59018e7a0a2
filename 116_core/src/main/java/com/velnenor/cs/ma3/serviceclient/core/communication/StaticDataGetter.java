package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetServerInfoCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetStartUpDataCall;

/**
 * Interface for classes responsible for getting static data.
 */
public interface StaticDataGetter {

    /**
     * Get the startup data like tac, compatible command sets, permission info and related error
     * info from EMMA Server.
     *
     * @param startupCall the call to server
     * @return all set startup data if no error. <br>
     *         startupData.isResultOK() == false if EMMA has Error.
     * @throws Ma3ServerException if some error occur with server communication.
     */
    ServerResponse getStartupDataResponse(final GetStartUpDataCall startupCall)
            throws Ma3ServerException;

    /**
     * Most typical about info is EMMa server version, to see if major and minor numbers are OK.
     * <p>
     * the about setting is usually called before the login to server.
     *
     * @param serverInfoCall the call to call to server
     * @return the set Server version from EMMA Server, if no error from EMMA Server
     * @throws Ma3ServerException if some error occur with server communication.
     */
    ServerResponse getServerInfo(final GetServerInfoCall serverInfoCall)
            throws Ma3ServerException;

    /**
     * Method for synchronizing the product ID Formula.
     *
     * @return the Product ID Formulas
     * @throws SynchProductIdFormulaMethodException if something wrong happens in EMMA server
     * @throws Ma3ServerException if some error occur with server communication.
     */
    DataProdIdentificationFormula[] getFormulas() throws Ma3ServerException,
    SynchProductIdFormulaMethodException;

    /**
     * Last time that the static data delete worked.
     *
     * @return last time as milliseconds since the epoch.
     * @throws Ma3ServerException if some error occurs in server
     */
    long getLastDeleteTimeStamp() throws Ma3ServerException;
}
