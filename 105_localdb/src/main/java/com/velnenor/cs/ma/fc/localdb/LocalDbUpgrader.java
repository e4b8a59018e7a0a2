/*
 * Holds schema migration steps for the local database as static methods. Each applies ALTER TABLE
 * changes over the connection it is given, through DbUtil.executeUpdateStatements. The class
 * cannot be instantiated.
 */
package com.velnenor.cs.ma.fc.localdb;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Upgrades local database
 *
 */
class LocalDbUpgrader {


    /**
     * Empty Constructor
     */
    private LocalDbUpgrader() {

    }

    static void updateFromLocalDbVersion23to24(Connection conn)
            throws SQLException {

        // The new fil_ContentVerificationCode column and the drop of fil_formatname both go to
        // tblFile in a single executeUpdateStatements call.
        String alterStr = DbUtil.getAddColumn("tblFile", "fil_ContentVerificationCode", "VARCHAR");

        String alterStr2 = "alter table tblFile drop column fil_formatname";
        DbUtil.executeUpdateStatements(conn, alterStr, alterStr2);

    }


    /**
     * Update the local DB version 25 to version 26
     * Dropped columns:
     *      tblScript.scr_minapplicationversion
     *      tblScript.scr_sendfeedback
     *      tblScript.scr_executionexpression
     *      tblScript.scr_servive_created
     */
    static public void updateFromLocalDbVersion25to26(Connection conn) throws SQLException {

        // All four drops go in one executeUpdateStatements call; once this step has run, any query
        // that names these tblScript columns fails.
        String alterStr2 = "alter table tblScript drop column scr_minapplicationversion";
        String alterStr3 = "alter table tblScript drop column scr_sendfeedback";
        String alterStr4 = "alter table tblScript drop column scr_executionexpression";
        String alterStr5 = "alter table tblScript drop column scr_servive_created";
        DbUtil.executeUpdateStatements(conn, alterStr2, alterStr3, alterStr4, alterStr5);
    }
}
