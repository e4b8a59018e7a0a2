package com.velnenor.cs.ma.fc.localdb;

import com.velnenor.cs.ma.domain.product.ManufacturerCode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * This class handles storage and retrieval of a manufacturer codes
 * for a given product in the local database.
 *
 */
public final class ManufacturerCodeDAO {


    private static final String MANUFACT_CODE_SELECT_STMT = "SELECT mtp_manufacturercode FROM tblManufacturerCodeToProduct " +
                                                    "WHERE mtp_p_local_fk=?";
    private static final String MANUFACT_CODE_INSERT_STMT = "INSERT INTO tblManufacturerCodeToProduct( " +
                                                    "mtp_p_local_fk, mtp_manufacturercode) VALUES (?,?);";

    private final int aProductPk;

    private final Connection aConnection;

    ManufacturerCodeDAO(int productPk, Connection aConnection) {
        aProductPk = productPk;
        this.aConnection = aConnection;
    }

    /**
     * @return a list with zero or more items.
     *
     * @throws SQLException in case of DB errors.
     */
    List<ManufacturerCode> getManufactCodesList() throws SQLException {

        // The statement is prepared outside the try, so a failure here propagates with nothing to
        // close.
        PreparedStatement preparedTacStmnt = aConnection.prepareStatement(MANUFACT_CODE_SELECT_STMT);

        List<ManufacturerCode> manufactCodeList = new LinkedList<ManufacturerCode>();

        try {
            preparedTacStmnt.setInt(1, aProductPk);
            // The result set is not closed explicitly; it is left to closing the statement.
            ResultSet rs = preparedTacStmnt.executeQuery();

            while (rs.next()) {
                String code = rs.getString(1);
                ManufacturerCode manufactCode = new ManufacturerCode(code);
                manufactCodeList.add(manufactCode);
            }
        } finally {
            DbUtil.closeStatement(preparedTacStmnt);
        }

        return manufactCodeList;
    }

    /**
     * Inserts a list of ManfuactuerCode structures. Does not commit.
     * 
     * @param modelNumberlist the manufacturer codes to insert.
     * 
     * @throws SQLException if a DB error occurred.
     */
    void insertModelNumbers(List<ManufacturerCode> modelNumberlist) throws SQLException {
        // A null list is treated like an empty one and inserts nothing.
        if (modelNumberlist == null) {
            return;
        }

        // Each code is inserted with its own prepared statement; a failure stops the loop and
        // leaves earlier rows inserted and not committed.
        for (ManufacturerCode code : modelNumberlist) {
            PreparedStatement preparedTacStmnt = null;
            try {
                preparedTacStmnt = aConnection.prepareStatement(MANUFACT_CODE_INSERT_STMT);
                preparedTacStmnt.setInt(1, aProductPk);
                preparedTacStmnt.setString(2, code.toString());
                preparedTacStmnt.execute();
            } finally {
                DbUtil.closeStatement(preparedTacStmnt);
            }
        }
    }

}
