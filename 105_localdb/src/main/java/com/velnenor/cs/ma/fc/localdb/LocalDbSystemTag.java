package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSecurityOption;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * This class is intended for querying the local system tags table in the database. The purpose being to get all system
 * tags of a certain type in one query and populate a translation table or insert system tags.
 */
public class LocalDbSystemTag extends AbstractLocalDbObject {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Values of the st_type column in tblSystemTag; type 1 is not defined here.
     */
    public static final int SYSTEM_TAG_TYPE_UNKNOWN = -1;
    public static final int SYSTEM_TAG_TYPE_FILE_SECURITY_OPTION = 2;
    public static final int SYSTEM_TAG_TYPE_FILE_TYPE = 3;

    /**
     * Retrieve the tag and name columns for system tags with type Security Option.
     * 
     * @return a Hashtable containing all system tags of type Security Option with the tag as key string, and the name
     *         field as value string.
     */
    public static Hashtable<String, String> getFileSecurityOptionTagTranslationTable() throws SQLException {
        Hashtable<String, String> translationTable = new Hashtable<String, String>();
        addSystemTagsToTranslationTable(translationTable, SYSTEM_TAG_TYPE_FILE_SECURITY_OPTION);
        return translationTable;
    }

    /**
     * Retrieve the tag and name columns for system tags with type FILE TYPE.
     * 
     * @return a Hashtable with mapping from TAG to NAME
     */
    public static Hashtable<String, String> getFileTypeTagTranslationTable() throws SQLException {
        Hashtable<String, String> translationTable = new Hashtable<String, String>();
        addSystemTagsToTranslationTable(translationTable, SYSTEM_TAG_TYPE_FILE_TYPE);
        return translationTable;
    }

    /**
     * Retrieve the tag and name columns for system tags with the supplied type.
     * 
     * @param translationTable
     *            - A Hashtable that is filled with all system tags of the supplied type with the tag as key string, and
     *            the name field as value string.
     * @param type
     *            - The System Tag type to get all entries from.
     */
    public static void addSystemTagsToTranslationTable(Hashtable<String, String> translationTable, int type)
            throws SQLException {

        // The type is concatenated into the SQL text rather than bound; being an int, it can only
        // add a number. Rows with a repeated tag overwrite earlier ones in the table, and a null
        // tag or name would make Hashtable.put throw.
        String sql = "SELECT "
                + " "
                + "st_tag"
                + ", "
                + "st_name"
                + " FROM "
                + "tblSystemTag"
                +
                " WHERE " + "st_type" + "=" + type;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = getConnection().prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                translationTable.put(rs.getString(1), rs.getString(2));
            }

        } finally {
            // The statement is closed before its result set here; the two closes run in this order
            // even when the query fails.
            DbUtil.closeStatement(ps);
            DbUtil.closeResultSet(rs);
        }
    }

    /**
     * Insert a supplied array of file security options into the system tag table. One system tag row is populated for
     * each item in the file security option array.
     * 
     * @param currentSystemTagFileSecurityOptions
     *            - The items to insert into the system tag table.
     */
    public static void insertSystemTags(DataFileSecurityOption[] currentSystemTagFileSecurityOptions)
            throws SQLException {

        // A null array throws here, before anything is inserted. Each tag is inserted on its own,
        // so a failure partway leaves the earlier rows inserted.
        aLogger.debug("Inserting " + currentSystemTagFileSecurityOptions.length
                + " DataFileSecurityOption system tags...");

        for (int i = 0; i < currentSystemTagFileSecurityOptions.length; i++) {
            insertSystemTag(SYSTEM_TAG_TYPE_FILE_SECURITY_OPTION, currentSystemTagFileSecurityOptions[i].aTag,
                    currentSystemTagFileSecurityOptions[i].aName);
        }
        aLogger.debug("Inserted DataFileSecurityOption system tags.");
    }

    /**
     * Insert a supplied array of file type into the system tag table. One system tag row is populated for each item in
     * the file type array.
     * 
     * @param currentSystemTagFileTypes
     *            - The items to insert into the system tag table.
     */
    public static void insertSystemTags(DataFileType[] currentSystemTagFileTypes) throws SQLException {

        aLogger.debug("Inserting " + currentSystemTagFileTypes.length + " DataFileType system tags...");

        for (int i = 0; i < currentSystemTagFileTypes.length; i++) {
            insertSystemTag(SYSTEM_TAG_TYPE_FILE_TYPE, currentSystemTagFileTypes[i].aTag,
                    currentSystemTagFileTypes[i].aName);
        }
        aLogger.debug("Inserted DataFileType system tags.");
    }

    /**
     * Insert a supplied system tag into the system tag table.
     *
     * @param systemTagType
     *            - type of system tag to insert - according to constants in this class
     * @param tag
     *            - The tag name to insert into the system tag table.
     * @param name
     *            - The name field to insert into the system tag table.
     */
    public static void insertSystemTag(int systemTagType, String tag, String name)
            throws SQLException {
        PreparedStatement ps = null;
        // No uniqueness check is made here, so calling this twice can store the same tag twice
        // unless the table itself rejects it.
        String insertSql = " INSERT INTO tblSystemTag( st_type,  st_tag,  st_name) VALUES (?,?,?)";

        try {
            aLogger.trace("Inserting system tag: " + tag + " of type: " + systemTagType + " with name: " + name);

            synchronized (getInsertLockObject()) {

                ps = getConnection().prepareStatement(insertSql);

                ps.setInt(1, systemTagType);
                ps.setString(2, tag);
                ps.setString(3, name);

                ps.execute();
            }
        } finally {
            DbUtil.closeStatement(ps);
        }
    }

    /**
     * Deletes all records from the system tag table.
     */
    public static void deleteAllSystemTags()
            throws SQLException {
        PreparedStatement ps = null;
        String deleteSql = "DELETE FROM tblSystemTag";

        try {

            synchronized (getInsertLockObject()) {

                ps = getConnection().prepareStatement(deleteSql);

                ps.execute();
            }
        } finally {
            DbUtil.closeStatement(ps);
        }
    }

}
