package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.protocols.DataArea;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrimAreaPartition;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.domain.ta.TAUtils;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.StrictServletCallHandler;
import com.velnenor.cs.ma3.serviceclient.core.communication.method.BackupTAMethodCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.method.RestoreTAMethodCall;

import java.util.List;

/**
 * Implementation of backup and restore of data areas.
 */
public class DataAreaBackupRestoreHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    // Hidden constructor
    private DataAreaBackupRestoreHelper() {
    }

    /**
     * Request the server to backup the units in the data area if none has already been stored.
     *
     * @param imei
     *            The IMEI which must not be null.
     * @param dataArea
     *            The data area to be backed up.
     * @param taUnitList
     *            The list of TAUnits that the data area consists of.
     *
     * @throws IllegalArgumentException
     *             If the data area is not supported.
     * @throws Ma3ServerException
     *             If the server failed to process the request.
     */
    public static void backupDataArea(String imei, DataArea dataArea, List<TAUnit> taUnitList) throws Ma3ServerException {
        // The IMEI is logged with no separator after the word IMEI.
        aLogger.debug("Backup " + dataArea + " units for IMEI" + imei);
        // The units are formatted with the numeric data area ID, so the stored bytes are specific
        // to that area.
        byte[] taData = TAUtils.formatTaData(dataArea.toInt(), taUnitList);
        boolean serverStoredNewData = sendBackupRequest(imei, dataArea, taData);
        // A false result is not an error: the server already held a backup and kept it, so an
        // earlier backup is never overwritten here.
        if (serverStoredNewData) {
            aLogger.debug("Backup stored for IMEI" + imei);
        } else {
            aLogger.debug("Backup not stored, already exists for IMEI" + imei);
        }
    }

    /**
     * Retrieve data area data from the server available for the passed IDs.
     *
     * @param imei
     *            The IMEI which must not be null.
     * @param dataArea
     *            The data area to restore.
     *
     * @return The data area data.
     *
     * @throws IllegalArgumentException
     *             If the data area is not supported.
     * @throws Ma3ServerException
     *             If the server failed to process the request.
     */
    public static byte[] retrieveDataArea(String imei, DataArea dataArea) throws Ma3ServerException {
        aLogger.debug("Retrieving " + dataArea + " units for IMEI" + imei);
        // Unsupported data areas throw IllegalArgumentException before any server call is made.
        return sendRestoreRequest(imei, dataArea);
    }

    /**
     * Sends a restore call to the server and returns the requested byte array.
     *
     *
     * @param imei
     *            IMEI.
     * @param dataArea
     *            The data area to restore.
     *
     * @return A byte array containing the requested data.
     *
     * @throws Ma3ServerException
     *             Thrown if call fails.
     *
     * @see com.velnenor.cs.ma3.serviceclient.core.communication.method.RestoreTAMethodCall
     */
    private static byte[] sendRestoreRequest(String imei, DataArea dataArea) throws Ma3ServerException {
        // Translated before the handler is created, so an unknown area fails without contacting
        // the server.
        TrimAreaPartition taPartition = getTAServerRepresentation(dataArea);

        RestoreTAMethodCall methodCall = new RestoreTAMethodCall(imei, taPartition);
        StrictServletCallHandler handler = new StrictServletCallHandler();
        handler.handleCall(methodCall);
        // Returns whatever the method call stored; handleCall is expected to throw
        // Ma3ServerException on failure rather than return.
        return methodCall.getResponseData();
    }

    /**
     * Sends a backup call to the server with the passed arguments and returns if the server backed up this data.
     *
     * @param imei
     *            IMEI to backup for.
     * @param dataArea
     *            The data area to backup.
     * @param data
     *            Data to be backed up.
     * @return Whether the server stored the data.
     * @throws Ma3ServerException
     *             Thrown if communication fails.
     *
     * @see com.velnenor.cs.ma3.serviceclient.core.communication.method.BackupTAMethodCall
     */
    private static boolean sendBackupRequest(String imei, DataArea dataArea, byte[] data) throws Ma3ServerException {
        TrimAreaPartition taPartition = getTAServerRepresentation(dataArea);
        BackupTAMethodCall methodCall = new BackupTAMethodCall(imei, taPartition, data);
        StrictServletCallHandler handler = new StrictServletCallHandler();
        handler.handleCall(methodCall);
        // True only when the server reports that it stored the data.
        return methodCall.getResultStored();
    }

    /**
     * Only TA and MISC_TA have a server partition; every other data area throws
     * IllegalArgumentException.
     */
    private static TrimAreaPartition getTAServerRepresentation(DataArea dataArea) {
        if (dataArea == DataArea.TA) {
            return TrimAreaPartition.TA;
        }
        if (dataArea == DataArea.MISC_TA) {
            return TrimAreaPartition.MISC_TA;
        }
        throw new IllegalArgumentException("Unknown data area: " + dataArea);
    }
}
