package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIconSynchError;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIconSynchResult;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIconSynchSecure;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProductSynch;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;

import java.sql.SQLException;

/**
 * Does database synchronization
 *
 */
public class LocalDbSynchronizer {


    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private LocalDbSynchronizer() {
        // Private constructor to avoid instantiation
    }


    /**
     * DataIconSynchSecure results are queued for download and DataIconSynchError results are
     * reported; a plain DataIconSynch carries no secure pass to download the icon with and is
     * skipped. Icons already stored with the same last-updated time are not queued again.
     */
    private static void synchIcon(SynchResultTables aResultTables, DataIconSynchResult aIcon) throws SQLException {
        if (aIcon instanceof DataIconSynchSecure) {
            DataIconSynchSecure iconSynch = (DataIconSynchSecure) aIcon;
            if (LocalDbRepoAccess.getIconRepo().isIconInRepo(iconSynch.aIconId, iconSynch.aIconLastUpdated) == false) {
                // icon not in local DB --> get info for downloading the icon, and synch the icon with db when download
                // succeeded
                aResultTables.addIcon(iconSynch);
            }
        } else if (aIcon instanceof DataIconSynchError) {
            // Error from server, just print and report in synch table
            DataIconSynchError iconSynchError = (DataIconSynchError) aIcon;
            aLogger.error(LocalDBErrorCodes.EC_B4_01B , "Icon synchronization error: " + iconSynchError.aErrorMessage);

            aResultTables.addIconSynchError((DataIconSynchError) aIcon);
        }
    }



    /**
     * Synchronise product synch info from server with product data in local DB
     *
     * @param product - The product synch info supplied from server.
     * @return the tables that shall be inserted into the db to complete the synch. The synch info from the server shall
     *         be included.
     * @throws SQLException
     */
    public static ProductSynchResultTables synchProductWithDb(DataProductSynch product)
            throws SQLException {
        // The icon is handled before the product check, so icon download or error entries are
        // recorded even when the product itself is skipped.
        ProductSynchResultTables resultTables = new ProductSynchResultTables(product);
        if (product.aIconSynch != null) {
            synchIcon(resultTables, product.aIconSynch);
        }
        // The product is saved only if no local row matches its id, version number and
        // last-updated time.
        boolean skipProduct = LocalDbProduct.isProductVersionPresent(product.aId,
                product.aProductVersionNumber,
                product.aProductLastUpdated);

        // No versioning for product, if last updated date differs - save the recieved product in local DB
        resultTables.setSynchProduct(skipProduct == false);
        return resultTables;
    }


}
