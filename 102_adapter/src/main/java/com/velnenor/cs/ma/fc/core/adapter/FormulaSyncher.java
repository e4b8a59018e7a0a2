/*
 * Brings the stored product identification formulas in the local database in line with an incoming
 * array. A first pass collects the incoming ids and walks every stored formula: stored formulas
 * whose id is not in the array are deleted, and the rest are kept in a map by id. A second pass
 * inserts incoming formulas that have no stored match and replaces stored ones whose last-updated
 * value differs.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.velnenor.cs.ma.fc.localdb.LocalDbProdIdFormula;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inserts, deletes, etc. prodid formulas in the DB.
 * 
 */
class FormulaSyncher {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    void sync(DataProdIdentificationFormula[] aFormulas) throws SQLException {
        // Duplicate ids in the input collapse to one entry here.
        Set<Long> newFormulaIds = new HashSet<Long>(aFormulas.length);
        for (DataProdIdentificationFormula formula : aFormulas) {
            newFormulaIds.add(formula.aId);
        }
        Map<Long, DataProdIdentificationFormula> allLocals 
                = new HashMap<Long, DataProdIdentificationFormula>();
        // The database list is cast through a raw List to a list of formulas; the suppression on
        // the method covers this cast.
        for (DataProdIdentificationFormula localFormula
                : (List<DataProdIdentificationFormula>) (List) LocalDbProdIdFormula.getAllFormulas()) {
            Long localId = localFormula.aId;
            if (newFormulaIds.contains(localId)) {
                // Already exist, check next level...
                allLocals.put(localId, localFormula);
            } else {
                // Does not exist, delete it.
                LocalDbProdIdFormula.deleteFormula(localId);
            }
        }
        for (DataProdIdentificationFormula newFormula : aFormulas) {
            long newFormulaId = newFormula.aId;
            DataProdIdentificationFormula localExists = allLocals.get(newFormulaId);
            if (localExists == null) {
                LocalDbProdIdFormula.insertFormula(newFormula);
            } else {
                // A differing last-updated value is handled as a delete followed by an insert. An
                // equal value leaves the stored row untouched.
                if (localExists.aLastUpdated != newFormula.aLastUpdated) {
                    LocalDbProdIdFormula.deleteFormula(newFormulaId);
                    LocalDbProdIdFormula.insertFormula(newFormula);
                }
            }
        }
    }

}
