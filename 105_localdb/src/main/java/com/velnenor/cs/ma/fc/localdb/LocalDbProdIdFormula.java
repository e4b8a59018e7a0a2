package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormulaTerm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persist a prod id formula's data in the local database.
 * 
 */
public class LocalDbProdIdFormula extends AbstractLocalDbObject {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * A referance to a formula that 
     * does not exist in the local DB.
     */
    public static final int FORMULA_NOT_IN_DB = -1;
    
    private static final Map<Long, DataProdIdentificationFormula> aFormulaCache = new HashMap<Long, DataProdIdentificationFormula>();
    
    /**
     * Insert the supplied product identification formula, its terms and their categories
     * into the local database. A new local key is assigned.
     * @param formula    The new formula data to persist in the local database
     * @return  The local database key (primary key) where the data is stores
     * @throws SQLException on database access error
     */
    public static synchronized int insertFormula(final DataProdIdentificationFormula formula) throws SQLException {
        // The formula is cached under its server id, not the local key returned below, so
        // getFormula and deleteFormula must use the same server id.
        final long formulaId = formula.aId;
        //start with deleting the old formula entry in the cache
        aFormulaCache.remove(formulaId);
        final String sql = "INSERT INTO tblProdIdFormula( pidf_server_id, pidf_server_lastupdated, pidf_name, pidf_logicalformula, pidf_textformula)"
                + " VALUES(?,?,?,?,?)";
        PreparedStatement stmt = null;
        Connection con = getConnection();
        try {
            int formulaKey = 0;
            aLogger.debug("Inserting prod id formula data: " + formulaId
                    + ", " + DbUtil.getStringDateFromLong(formula.aLastUpdated)
                    + ", " + formula.aName);
            
            // The statement and getLastInsertedId must run under the shared insert lock; otherwise
            // another insert between them could return that row's key instead of this one.
            synchronized (getInsertLockObject()) {
                
                stmt = con.prepareStatement(sql);
                int col = 1;
                stmt.setLong(col++, formulaId);
                stmt.setLong(col++, formula.aLastUpdated);
                stmt.setString(col++, formula.aName);
                stmt.setString(col++, formula.aLogicalFormula);
                stmt.setString(col++, formula.aTextFormula);
                
                stmt.execute();
                // The key from getLastInsertedId becomes the foreign key of every term row, so no
                // other insert may run until the terms are written.
                formulaKey =  getLastInsertedId();
                // The insert does not remove existing rows with the same server id, so callers
                // must call deleteFormula first to avoid two formulas sharing a server id.
                for(DataProdIdentificationFormulaTerm dataTerm : formula.aTerms) {
                    final String sqlTerm = "INSERT INTO tblProdIdFormulaTerm"
                            + "( pift_pidf_local_fk, pift_server_lastupdated, pift_priority)"
                            + " VALUES(?,?,?)";
                    // Each loop pass closes the previous statement before preparing a new one into
                    // stmt; the last one is closed in the finally block.
                    DbUtil.closeStatement(stmt);
                    stmt = con.prepareStatement(sqlTerm);
                    col = 1;
                    stmt.setInt(col++, formulaKey);
                    stmt.setLong(col++, dataTerm.aLastUpdated);
                    stmt.setLong(col++, dataTerm.aPriority);

                    stmt.execute();
                    
                    // The term key is read right after the term insert, so the category rows that
                    // follow point to this term.
                    int termKey =  getLastInsertedId();
                    // aCategories and aNot are parallel arrays: aNot must be at least as long as
                    // aCategories, or indexing fails partway and leaves some rows already written.
                    for(int i = 0; i < dataTerm.aCategories.length; ++i) {
                        final String sqlCat = "INSERT INTO tblProdIdFormulaTermToCategory"
                                + "( pift2c_pift_local_fk, pift2c_category, pift2c_not)"
                                + " VALUES(?,?,?)";
                        DbUtil.closeStatement(stmt);
                        stmt = con.prepareStatement(sqlCat);
                        col = 1;
                        stmt.setInt(col++, termKey);
                        stmt.setString(col++, dataTerm.aCategories[i]);
                        stmt.setBoolean(col++, dataTerm.aNot[i]);                    
                        stmt.execute();
                    }
                }
                
                //add the new formula data to the cache
                aFormulaCache.put(formulaId, formula);
                
                // The formula is added to the cache only after all rows are written; if an
                // exception occurs, the formula stays out of the cache.
                return formulaKey;
            }
        } finally {
            DbUtil.closeStatement(stmt);
        }
    }
    
    /**
     * Delete the product identification formula with the supplied server id
     * @param formulaServerId Th server id of the formula to delete
     * @throws SQLException on database access error
     */
    public static synchronized void deleteFormula(final long formulaServerId) throws SQLException {
        PreparedStatement stmt = null;
        // The cache entry is removed before the deletes, so a failed delete still forces the next
        // read to go to the database.
        aFormulaCache.remove(formulaServerId);
        try {
            // Rows are deleted children first (categories, terms, then formulas) so that the
            // category and term rows are removed before the formula rows they point to.
            final String sqlDelLinksToCategory = 
                    "DELETE FROM tblProdIdFormulaTermToCategory"
                    + " WHERE pift2c_pift_local_fk"
                    + " IN (SELECT pift_local_pk FROM tblProdIdFormulaTerm"
                    + " WHERE pift_pidf_local_fk"
                    + " IN (SELECT pidf_local_pk FROM tblProdIdFormula"
                    + " WHERE pidf_server_id = ?))";
            stmt = getConnection().prepareStatement(sqlDelLinksToCategory);

            stmt.setLong(1, formulaServerId);

            // A server id with no local rows deletes nothing and throws no error.
            stmt.executeUpdate();
            DbUtil.closeStatement(stmt);
            stmt = null;

            final String sqlDelTerms =
                    "DELETE FROM tblProdIdFormulaTerm"
                    + " WHERE pift_pidf_local_fk"
                    + " IN (SELECT pidf_local_pk FROM tblProdIdFormula"
                    + " WHERE pidf_server_id = ?)";
            stmt = getConnection().prepareStatement(sqlDelTerms);

            stmt.setLong(1, formulaServerId);

            stmt.executeUpdate();
            DbUtil.closeStatement(stmt);
            stmt = null;

            final String sqlDelFormulas =
                    "DELETE FROM tblProdIdFormula WHERE pidf_server_id = ?";
            stmt = getConnection().prepareStatement(sqlDelFormulas);

            stmt.setLong(1, formulaServerId);

            stmt.executeUpdate();
            DbUtil.closeStatement(stmt);
            stmt = null;
        } finally {
            DbUtil.closeStatement(stmt);
        }
    }

    /**
     * Load the product identification formula with the supplied server id from the local
     * database (if it exists). 
     * @param   formulaServerId the server id of the product identification formula to load
     * @return  The product identification formula loaded from the local database or null
     *          if no such formula exists in the local database
     * @throws  SQLException on database access error
     */
    public static synchronized DataProdIdentificationFormula getFormula(final long formulaServerId) throws SQLException {
        // A cache hit returns the shared cached object itself, so callers that modify it change
        // what later calls see.
        DataProdIdentificationFormula cachedFormula = aFormulaCache.get(formulaServerId);
        if(cachedFormula != null) {
            return cachedFormula;
        }
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            final String sqlFormulas
                = "SELECT pidf_local_pk, pidf_server_lastupdated, pidf_name,"
                    + " pidf_logicalformula, pidf_textformula"
                    + " FROM tblProdIdFormula WHERE pidf_server_id = ?";
            
            stmt = getConnection().prepareStatement(sqlFormulas);
            stmt.setLong(1, formulaServerId);
            // The key stays FORMULA_NOT_IN_DB only when no row is found, and the method then
            // returns before the terms query.
            int formulaKey = FORMULA_NOT_IN_DB;
            
            rSet = stmt.executeQuery();
            DataProdIdentificationFormula formula = null;
            // Only the first matching row is used; if the same server id has duplicate rows, the
            // others are ignored.
            if (rSet.next()) {
                //only add terms when we know the local key
                formulaKey = rSet.getInt(1);
                formula = new DataProdIdentificationFormula(rSet.getLong(2), //last updated
                        formulaServerId, //server id
                        rSet.getString(3), //name
                        rSet.getString(4), //logicalFormula
                        rSet.getString(5), //textFormula
                        null); //terms (added below)
            } else {
                aLogger.info("No product identification formula in local database for server id: "
                        + formulaServerId);
                // A null result is not cached, so every lookup of a missing id queries the
                // database again.
                return null;
            }
            DbUtil.closeResultSet(rSet);
            rSet = null;
            DbUtil.closeStatement(stmt);
            stmt = null;
            // terms
            final String sqlTerms
                    = "SELECT pift_local_pk, pift_server_lastupdated, pift_priority"
                        + " FROM tblProdIdFormulaTerm"
                        + " WHERE pift_pidf_local_fk = ?";
            
            stmt = getConnection().prepareStatement(sqlTerms);
            stmt.setInt(1, formulaKey);

            // dataTerms and termLocalKeysList grow together, so index i in one matches index i in
            // the other in the category loop.
            List<DataProdIdentificationFormulaTerm> dataTerms = new ArrayList<DataProdIdentificationFormulaTerm>();
            List<Integer> termLocalKeysList = new ArrayList<Integer>();
            rSet = stmt.executeQuery();
            while (rSet.next()) {
                final int termLocalKey = rSet.getInt(1);
                termLocalKeysList.add(termLocalKey);
                DataProdIdentificationFormulaTerm term = new DataProdIdentificationFormulaTerm(
                        rSet.getLong(2),
                        null, //categories (added below)
                        null, //not (added below)
                        (int)rSet.getLong(3));//priority

                dataTerms.add(term);
            }
            DbUtil.closeResultSet(rSet);
            rSet = null;
            DbUtil.closeStatement(stmt);
            stmt = null;

            // categories
            List<String> categoriesList = new ArrayList<String>();
            List<Boolean> notList = new ArrayList<Boolean>();
            for(int i=0; i<termLocalKeysList.size(); i++) {
                categoriesList.clear();
                notList.clear();

                final int termLocalKey = termLocalKeysList.get(i);
                final String sqlCategories = 
                        "SELECT pift2c_category, pift2c_not"
                        + " FROM tblProdIdFormulaTermToCategory"
                        + " WHERE pift2c_pift_local_fk = ?";

                stmt = getConnection().prepareStatement(sqlCategories);
                stmt.setInt(1, termLocalKey);

                rSet = stmt.executeQuery();
                while (rSet.next()) {
                    final String cat = rSet.getString(1);
                    categoriesList.add(cat);
                    // The category and its not flag come from the same row, so the arrays stay
                    // parallel with equal lengths.
                    final Boolean not = new Boolean(rSet.getBoolean(2));
                                    notList.add(not);
                }
                DbUtil.closeResultSet(rSet);
                rSet = null;
                DbUtil.closeStatement(stmt);
                stmt = null;
                // convert to lists to arrays
                String[] categories = new String[categoriesList.size()];
                categoriesList.toArray(categories);
                boolean[] nots = new boolean[notList.size()];
                for (int ni=0; ni<nots.length; ni++) {
                    nots[ni] = notList.get(ni);
                }

                DataProdIdentificationFormulaTerm dataTerm = dataTerms.get(i);
                dataTerm.aCategories = categories;
                dataTerm.aNot = nots;
            }

            DataProdIdentificationFormulaTerm[] termArray = new DataProdIdentificationFormulaTerm[dataTerms.size()];
            dataTerms.toArray(termArray);

            // The finished formula is cached under the requested server id, so later calls skip
            // all three queries.
            formula.aTerms = termArray;
            
            //add the new formula data to the cache
            aFormulaCache.put(formulaServerId, formula);
            
            return formula;

        } finally {
            DbUtil.closeResultSet(rSet);
            DbUtil.closeStatement(stmt);
        }
    }

    /**
     * Load all locally stored product identification formulas
     * @return  A list of all locally stored product identification formulas
     * @throws SQLException on database access error
     */
    public static synchronized List<DataProdIdentificationFormula> getAllFormulas() throws SQLException {
        String sql = "SELECT pidf_server_id FROM tblProdIdFormula";
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            stmt = getConnection().prepareStatement(sql);
            rSet = stmt.executeQuery();
            List<Long> serverIds = new ArrayList<Long>();
            // All ids are collected and the result set is closed before loading each formula,
            // because getFormula opens its own statements on the same connection.
            while (rSet.next()) {
                serverIds.add(new Long(rSet.getLong(1)));

            }
            DbUtil.closeResultSet(rSet);
            rSet = null;
            DbUtil.closeStatement(stmt);
            stmt = null;

            List<DataProdIdentificationFormula> list = new ArrayList<DataProdIdentificationFormula>();
            
            for (Long id : serverIds) {
                // A cached formula is returned as the same object, so list entries may be shared
                // with the cache.
                final DataProdIdentificationFormula formula = getFormula(id.longValue());
                list.add(formula);
            }
            return list;
        } finally {
            DbUtil.closeStatement(stmt);
        }

    }
    
    
}
