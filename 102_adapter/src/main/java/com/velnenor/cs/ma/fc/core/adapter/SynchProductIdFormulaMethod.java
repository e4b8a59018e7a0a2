/*
 * Downloads the product identification formulas through a StaticDataGetter and hands them to
 * FormulaSyncher to update the local database, but only when the server is reachable. Server,
 * database and server-busy failures are each wrapped in a SynchProductIdFormulaMethodException
 * that carries an error Status and a CoreMessages text. Callers therefore handle a single checked
 * exception type.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.StaticDataGetter;
import com.velnenor.cs.ma3.serviceclient.core.communication.SynchProductIdFormulaMethodException;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;

import java.sql.SQLException;

import org.eclipse.core.runtime.Status;

class SynchProductIdFormulaMethod {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final StaticDataGetter aStaticDataGetter;

    public SynchProductIdFormulaMethod(StaticDataGetter aStaticDataGetter) {
        this.aStaticDataGetter = aStaticDataGetter;
    }

    void excecuteMethod() throws SynchProductIdFormulaMethodException {
        try {
            // When the server is not available, nothing is fetched or changed and the method
            // returns normally.
            if (ServerConnectionManagerFactory
                    .getInstance()
                    .getServerConnectionManager()
                    .serverAvailable(true)) {
                DataProdIdentificationFormula[] formulaes = aStaticDataGetter.getFormulas();
                new FormulaSyncher().sync(formulaes);
            }
        } catch (SynchProductIdFormulaMethodException e) {
            // An exception of this type is rethrown unchanged so that it is not wrapped a second
            // time.
            throw e;
        } catch (Ma3ServerException e) {
            // The caught exception becomes the cause in the Status, so the original failure stays
            // reachable.
            Status status = new Status(
                    Status.ERROR,
                    "com.velnenor.cs_ma3_client_sc", 
                    "Error synchronizing formulas", 
                    e);
            throw new SynchProductIdFormulaMethodException(
                    status, 
                    CoreMessages.ERROR_APP_METHOD_SYNCHPRODUCTIDFORMULA_SERVER);
        } catch (SQLException e) {
            Status status = new Status(
                    Status.ERROR,
                    "com.velnenor.cs_ma3_client_sc", 
                    "LocalDbError synchronizing formulas", 
                    e);
            throw new SynchProductIdFormulaMethodException(
                    status, 
                    CoreMessages.ERROR_APP_METHOD_SYNCHPRODUCTIDFORMULA_DB);
        } catch (ServerBusyException e) {
            Status status = new Status(
                    Status.ERROR,
                    "com.velnenor.cs_ma3_client_sc", 
                    "Server busy (should not happen...)", 
                    e);
            // Server busy gets the same CoreMessages text as a database error, though its Status
            // message differs.
            throw new SynchProductIdFormulaMethodException(
                    status, 
                    CoreMessages.ERROR_APP_METHOD_SYNCHPRODUCTIDFORMULA_DB);
        }
    }

}
