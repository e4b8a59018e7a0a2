package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Handle remote icons stored in the database.
 *
 */
public interface LocalIconRepo {

    /**
     * Checks whether an icon image exists in repository
     *
     * @param aIconId - id for icon
     * @param aLastUpdated - update date.
     * @return true if icon is in repository, means locally stored Icon image corresponds to updated date.
     * @throws SQLException
     */
    boolean isIconInRepo(long aIconId, long aLastUpdated) throws SQLException;

    /**
     * Store Icon in Local Repository, updates with new lastupdated date for already existing icon id or insert new Icon
     * into database.
     *
     * @param icon - the meta data regarding the icon
     * @return 0 if new insert, number of rows if update
     * @throws SQLException
     * @throws IOException
     */
    int storeIcon(DataIcon icon) throws SQLException, IOException;

    /**
     * Returns re-created local imagefile for icon
     *
     * @param iconId - id of the icon
     * @return re-created file for icon
     * @throws SQLException
     */
    File getIconImageFile(long iconId) throws SQLException;
    
    /**
     * Removes icon database rows for all icons which do not have 
     * any data in the product data storage.
     * @throws SQLException 
     */
    void removeIconsWithMissingDataFiles() throws SQLException;
}
