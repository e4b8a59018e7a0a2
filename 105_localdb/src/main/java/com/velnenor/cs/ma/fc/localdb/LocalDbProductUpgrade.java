package com.velnenor.cs.ma.fc.localdb;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Upgrades tables and columns in tblProduct.
 */
class LocalDbProductUpgrade {
    private LocalDbProductUpgrade() {
        //Utility class.
    }

    /**
     * Upgrades tables and columns in tblProduct.
     * @param connection Connection to process upgrade in.
     * @throws SQLException if the query fails in any way.
     */
    static void updateFromLocalDbVersion19to20(Connection connection) throws SQLException {
        // Each upgrade step only adds columns or tables. The step methods are run in version
        // order, since each expects the schema left by the one before.
        String columnProductCommunicationMode = DbUtil.getAddColumn(
                "tblProduct", "P_COMMUNICATIONMODE",
                "VARCHAR");
        DbUtil.executeUpdateStatements(connection, columnProductCommunicationMode);

        String columnProductFlashModeButton = DbUtil.getAddColumn(
                "tblProduct", "P_FLASHMODEBUTTON",
                "VARCHAR");
        DbUtil.executeUpdateStatements(connection, columnProductFlashModeButton);

        String columnProductSocketType = DbUtil.getAddColumn(
                "tblProduct", "P_SOCKETTYPE",
                "VARCHAR");
        DbUtil.executeUpdateStatements(connection, columnProductSocketType);

        // Rows here are removed with their product row, because of ON DELETE CASCADE.
        DbUtil.executeUpdateStatements(connection,
        "CREATE TABLE tblTAC8ToProduct ( "
        + "ttp_lokal_pk INTEGER IDENTITY PRIMARY KEY, "
        + "ttp_p_local_fk INTEGER NOT NULL, "
        + "ttp_tac8 VARCHAR NOT NULL,"
        + "FOREIGN KEY(ttp_p_local_fk) "
        + " REFERENCES tblProduct(p_local_pk) ON DELETE CASCADE) ;");

        // IF EXISTS lets this step run whether or not the old table is present.
        DbUtil.executeUpdateStatements(connection,
        "DROP table tblConnectionTypeTagsToProduct IF EXISTS");
    }

    /**
     * Upgrades tables and columns in tblProduct.
     * @param connection Connection to process upgrade in.
     * @throws SQLException if the query fails in any way.
     */

    static void updateFromLocalDbVersion20to21(Connection connection) throws SQLException {
        String columnProductName = DbUtil.getAddColumn(
                "tblProduct", "P_NAME",
                "VARCHAR");
        DbUtil.executeUpdateStatements(connection, columnProductName);
    }

    /**
     * Add new columns.
     * @param connection Connection to process upgrades in.
     * @throws SQLException If the query fails in any way.
     */
    static void updateFromLocalDbVersion21to22(Connection connection) throws SQLException {
        String[] columnNames = new String[] {
                "p_SocketPlacement",
                "p_FormFactor",
                "p_InstructionType",
                "p_PhysicalLayout",
                "p_RequiresExchangeUnit" };

        // All five columns are VARCHAR and are added in array order, one statement per column.
        for (String columnName : columnNames) {
            String addColumn = DbUtil.getAddColumn("tblProduct", columnName, "VARCHAR");
            DbUtil.executeUpdateStatements(connection, addColumn);
        }
    }

    /**
     * Add manufacturerCode table.
     * @param connection the connection to the local DB
     * @throws SQLException thrown on database error
     */
    static void updateFromLocalDbVersion26To27(Connection connection) throws SQLException {
        // This table uses the same layout as tblTAC8ToProduct, and its rows are likewise removed
        // with their product row.
        DbUtil.executeUpdateStatements(connection,
                "CREATE TABLE tblManufacturerCodeToProduct ( "
                + "mtp_lokal_pk INTEGER IDENTITY PRIMARY KEY, "
                + "mtp_p_local_fk INTEGER NOT NULL, "
                + "mtp_manufacturercode VARCHAR NOT NULL,"
                + "FOREIGN KEY(mtp_p_local_fk) "
                + " REFERENCES tblProduct(p_local_pk) ON DELETE CASCADE) ;");
    }
}
