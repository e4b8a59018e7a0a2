/*
 * Stores and reads element/action permission pairs in tblUserPermissionActionOnElement through the
 * connection from AbstractLocalDbObject. Inserts and the delete-all run while holding the shared
 * insert lock object; reads take no lock. The table is unique on the pair of tags, so inserting an
 * existing pair fails with SQLException. To replace the stored set, deleteAllPermissions has to
 * run before insertPermissions.
 */
package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataPermission;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class LocalDbPermission extends AbstractLocalDbObject{
	
	private static LoggerInterface logger = LoggingHandler.createLogger();

	/**
	 * Returns all permissions from local database.
	 * @return all received permissions from local database.
	 */
	static public DataPermission[] getAllPermissions() throws SQLException
	{
		final String fetchQuery = "SELECT " +
				" upaoe_element_tag, upaoe_action_tag" +
			" FROM tblUserPermissionActionOnElement";
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector<DataPermission> resultVector = new Vector<DataPermission>();
		DataPermission[] resultArray;

		try
		{
			ps = getConnection().prepareStatement(fetchQuery);
			rs = ps.executeQuery();

			while (rs.next()) {
				resultVector.add(new DataPermission(
						rs.getString(1),
						rs.getString(2)
					));
			}			

			// An empty table yields a zero-length array, never null.
			resultArray = new DataPermission[resultVector.size()];
			resultVector.copyInto(resultArray);

		} finally {
			// Both are closed even when the query or a row read throws, and the exception still
			// propagates.
			DbUtil.closeStatement(ps);
			DbUtil.closeResultSet(rs);
		}
		return resultArray;
	}
	
	/**
	 * Inserts all permissions to the local database
	 * @param permissions
	 * @throws SQLException 
	 */
	static public void insertPermissions(DataPermission[] permissions) throws SQLException
	{
		logger.debug("Inserting " + permissions.length + " DataPermission permissions...");
		
		// Each permission is inserted on its own. A failure, such as a duplicate pair, stops the
		// loop and leaves earlier rows inserted.
		for (int i = 0; i < permissions.length; i++) {
			insertPermission(permissions[i]);
		}
		logger.debug("Inserted DataPermission permissions.");
	}
	
	
	/**
	 * Insert permission to database
	 * @param permission
	 * @throws SQLException
	 */
	static public void insertPermission(DataPermission permission) throws SQLException {
		PreparedStatement ps=null;
		final String insertQuery = " INSERT INTO tblUserPermissionActionOnElement" +
			"( upaoe_element_tag,  upaoe_action_tag)" +
			" VALUES (?,?)"; 

		try
		{
			logger.trace("Inserting Permission, element tag:" + permission.getElementTag() + " action tag:" + permission.getActionTag());
			// Holding the insert lock keeps this insert from interleaving with other code that
			// locks the same object, including deleteAllPermissions.
			synchronized (getInsertLockObject())
			{
				ps = getConnection().prepareStatement(insertQuery);

				ps.setString(1, permission.getElementTag());
				ps.setString(2, permission.getActionTag());
				
				ps.execute();
			}
		} 
		finally 
		{
			DbUtil.closeStatement(ps);
		}
	}
	
	static public void deleteAllPermissions() throws SQLException{
		PreparedStatement ps=null;
		// No WHERE clause, so every stored permission is removed.
		final String deleteQuery = " DELETE FROM tblUserPermissionActionOnElement"; 

		try
		{
			synchronized (getInsertLockObject())
			{
				ps = getConnection().prepareStatement(deleteQuery);
				ps.execute();
			}
		} 
		finally 
		{
			DbUtil.closeStatement(ps);
		}
	}

	
	
}
