package com.velnenor.cs.ma.fc.localdb;

import com.velnenor.cs.ma.domain.product.TAC8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * This class handles storage and retrieval of a TAC8
 * for a given product in the local database.
 * 
 */
public final class Tac8DAO {
    private static final String TAC8_SELECT_STMT = "SELECT ttp_tac8 FROM tblTAC8ToProduct WHERE ttp_p_local_fk=?";
    private static final String INSERT_TAC8_STMT = "INSERT INTO tblTAC8ToProduct( ttp_p_local_fk, ttp_tac8) VALUES (?,?);";

    private final int aProductPk;

    private final Connection aConnection;

    Tac8DAO(int productPk, Connection connection) {
        aProductPk = productPk;
        aConnection = connection;
    }

    /**
     * @return a list with zero or more items.
     *
     * @throws SQLException in case of DB errors.
     */
    List<TAC8> getTacNumberList() throws SQLException {
        // Prepared before the try, so if preparing fails nothing needs closing.
        PreparedStatement preparedTacStmnt = aConnection.prepareStatement(TAC8_SELECT_STMT);
        List<TAC8> tac8List = new LinkedList<TAC8>();

        try {
            preparedTacStmnt.setInt(1, aProductPk);
            ResultSet resultSet = preparedTacStmnt.executeQuery();

            while (resultSet.next()) {
                String tac8 = resultSet.getString(1);
                // Each stored string becomes a TAC8 again; values rejected by the TAC8 constructor
                // stop the whole read.
                TAC8 tac38 = new TAC8(tac8);
                tac8List.add(tac38);
            }
        } finally {
            DbUtil.closeStatement(preparedTacStmnt);
        }

        return tac8List;
    }

    /**
     * Inserts a list of TAC8 structures. Does not commit.
     * 
     * @param tacNumberlist the TAC8 values to insert.
     * 
     * @throws SQLException if a DB error occurred.
     */
    void insertModelNumbers(List<TAC8> tacNumberlist) throws SQLException {
        // A null list inserts nothing instead of throwing.
        if (tacNumberlist == null) {
            return;
        }

        // One statement per value, closed after each insert; nothing is committed here, so the
        // caller owns the transaction.
        for (TAC8 tac : tacNumberlist) {
            PreparedStatement preparedTacStmnt = null;
            try {
                preparedTacStmnt = aConnection.prepareStatement(INSERT_TAC8_STMT);
                preparedTacStmnt.setInt(1, aProductPk);
                preparedTacStmnt.setString(2, tac.toString());
                preparedTacStmnt.execute();
            } finally {
                DbUtil.closeStatement(preparedTacStmnt);
            }
        }
    }
}
