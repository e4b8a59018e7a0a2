/*
 * Stores DataProduct records in tblProduct and its child tables (model identifiers, TAC8 numbers,
 * manufacturer codes) and rebuilds them on read. An insert writes the product row under the shared
 * insert lock, reads the generated key with getLastInsertedId, and then writes every child row
 * against that key. Reads and deletes find a row by the exact triple of server id, version number
 * and last-updated value, which getLocalPk turns into the local key. getAllProducts rebuilds each
 * product with further per-row queries, and getProductByModelName scans that full result.
 */
package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProduct;
import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma.domain.EnumSerializer;
import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.domain.product.TAC8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalDbProduct extends AbstractLocalDbObject {
        
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    
    /**
     * Sentinel local key returned by insertProductInt when the product's enum values are not set
     * and by getLocalPk when no row matches the triple; callers test against it instead of
     * catching an exception.
     */
    static final int PRODUCT_NOT_IN_DB = -1;
    /**
     * Server id, version, last-updated and RTL date are declared VARCHAR, yet insertProductInt
     * binds them with setLong and getAllProducts reads them with getLong. Any change to these
     * column types must keep that round trip working. p_RequiresExchangeUnit holds the text from
     * Boolean.toString.
     */
    public static final String CREATE_TBL_PRODUCT_STMT = "CREATE TABLE tblProduct ("
            + "p_local_pk INTEGER IDENTITY PRIMARY KEY,"
            + "p_server_id VARCHAR NOT NULL,"
            + "p_serverversionnumber VARCHAR NOT NULL,"
            + "p_lastupdated VARCHAR NOT NULL,"
            + "p_displayname VARCHAR,"
            + "p_icn_server_id VARCHAR, "
            + "p_instructionidentifiercategory VARCHAR,"
            + "p_instructionidentifiervalue VARCHAR,"
            + "p_producttypetag VARCHAR NOT NULL," 
            + "p_formfactortag VARCHAR,"
            + "p_rtldate VARCHAR NOT NULL,"
            + "P_COMMUNICATIONMODE VARCHAR,"
            + "P_FLASHMODEBUTTON VARCHAR,"
            + "P_SOCKETTYPE VARCHAR,"
            + "p_SocketPlacement VARCHAR,"
            + "P_NAME VARCHAR,"
            + "p_FormFactor VARCHAR,"
            + "p_PhysicalLayout VARCHAR,"
            + "p_InstructionType VARCHAR,"
            + "p_RequiresExchangeUnit VARCHAR"
            + ");";

    /**
     * This foreign key has no ON DELETE CASCADE, so deleteProductBasedOnLocalKey must remove these
     * rows before it deletes the product row.
     */
    public static final String CREATE_TBL_MODELIDENTIFIERS_TO_PRODUCT_STMT = "CREATE TABLE tblModelIdentifiersToProduct ("
            + " mitp_local_pk INTEGER IDENTITY PRIMARY KEY,"
            + " mitp_p_local_fk INTEGER NOT NULL,"
            + " mitp_identifiercategory VARCHAR NOT NULL,"
            + " mitp_identifiervalue VARCHAR NOT NULL,"
            + " FOREIGN KEY(mitp_p_local_fk) REFERENCES tblProduct(p_local_pk)"
            + ");";

    /**
     * ON DELETE CASCADE removes a product's TAC8 rows together with its tblProduct row, so
     * deleteProductBasedOnLocalKey issues no separate delete for them.
     */
    public static final String CREATE_TBL_TAC8_TO_PRODUCT_STMT =
            "CREATE TABLE tblTAC8ToProduct ("
                    + " ttp_lokal_pk INTEGER IDENTITY PRIMARY KEY,"
                    + " ttp_p_local_fk INTEGER NOT NULL,"
                    + " ttp_tac8 VARCHAR NOT NULL,"
                    + "FOREIGN KEY(ttp_p_local_fk)  REFERENCES tblProduct(p_local_pk) ON DELETE CASCADE"
                    + ") ;";

    /**
     * Cascades the same way as the TAC8 table, so manufacturer codes disappear when their product
     * row is deleted.
     */
    public static final String CREATE_TBL_MANUFACTURERCODE_TO_PRODUCT_STMT =
            "CREATE TABLE tblManufacturerCodeToProduct ("
                    + " mtp_lokal_pk INTEGER IDENTITY PRIMARY KEY,"
                    + " mtp_p_local_fk INTEGER NOT NULL,"
                    + " mtp_manufacturercode VARCHAR NOT NULL,"
                    + "FOREIGN KEY(mtp_p_local_fk)  REFERENCES tblProduct(p_local_pk) ON DELETE CASCADE"
                    + ") ;";

    /**
     * Insert a new product into the local database.
     * @param  product    The product to store in the database
     * @return  true if an add actually occurred, false if an add did not occur
     * @throws SQLException on database access error
     */
    public static boolean insertProduct(final DataProduct product) throws SQLException {
        // Only the sentinel counts as "not added". Any real key, the first identity value
        // included, makes this return true.
        final int Key = insertProductInt(product);
        if( Key != PRODUCT_NOT_IN_DB) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Insert a new product into the local database and return the local key (primary key)
     * where the product is stored.
     * @param   product    The product to store in the database
     * @return  The (primary) local key in the database where the product is
     *          stored or PRODUCT_NOT_IN_DB if the product was not added
     * @throws  SQLException on database access error
     */
    static int insertProductInt(final DataProduct product) throws SQLException {

        // Returns before any database work, so an incomplete product leaves no partial rows and
        // insertProduct reports false.
        if( !product.isEnumValuesSet()){
        	// incomplete input DataProduct
            return PRODUCT_NOT_IN_DB;
        }

        final Connection con = getConnection();
        PreparedStatement stmt = null;
        try {
            final String sql = " INSERT INTO tblproduct"
                    + "(p_server_id,p_serverversionnumber,p_lastupdated,p_displayname,p_icn_server_id,p_instructionidentifiercategory,"
                    + "p_instructionidentifiervalue,p_producttypetag,p_formfactortag,p_rtldate,"
                    + "P_COMMUNICATIONMODE,P_FLASHMODEBUTTON,P_SOCKETTYPE,P_NAME,p_SocketPlacement,"
                    + "p_FormFactor,p_InstructionType,p_PhysicalLayout,p_RequiresExchangeUnit)"
                    + " VALUES (?,?,?, ?,?,?, ?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?)";

            int l_local_pk = PRODUCT_NOT_IN_DB;

            // The insert and getLastInsertedId must run under one lock, so that no other thread's
            // insert falls between them and changes the key read back. The child inserts below
            // take this monitor again, which is allowed because Java monitors are reentrant.
            synchronized (getInsertLockObject()) {
                stmt = con.prepareStatement(sql);
                // The order of these 19 bindings must follow the 19 columns listed in the SQL. For
                // example, P_NAME is the 14th binding and p_SocketPlacement the 15th, which is not
                // the order used by the SELECT in getAllProducts.
                int col = 1;
                stmt.setLong(col++, product.aId);
                stmt.setLong(col++, product.aProductVersionNumber);
                stmt.setLong(col++, product.aProductLastUpdated);
                stmt.setString(col++, product.aDisplayName);
                stmt.setLong(col++, product.aIconId);
                // Both instruction-identifier columns are always written as null. getAllProducts
                // likewise passes null for the instruction identifier and never reads columns 7
                // and 8.
                stmt.setString(col++, null);
                stmt.setString(col++, null);
                stmt.setString(col++, product.aProductTypeTag);
                stmt.setString(col++, product.aFormFactorTag);
                stmt.setLong(col++, product.aRTLDate);
                stmt.setString(col++, EnumSerializer.serialize(product.getCommunicationMode()));
                stmt.setString(col++, EnumSerializer.serialize(product.getFlashModeButton()));
                stmt.setString(col++, EnumSerializer.serialize(product.getSocketType()));
                stmt.setString(col++, product.getName());
                stmt.setString(col++, EnumSerializer.serialize(product.getSocketPlacement()));
                stmt.setString(col++, EnumSerializer.serialize(product.getFormFactor()));
                stmt.setString(col++, EnumSerializer.serialize(product.getInstructionType()));
                stmt.setString(col++, EnumSerializer.serialize(product.getPhysicalLayout()));
                // Stored as the text "true" or "false". getAllProducts parses it back with
                // Boolean.valueOf.
                stmt.setString(col++, Boolean.toString(product.isExchangeUnitRequiredBeforeCustomization()));
                stmt.execute();
                // This key becomes the foreign key of every model-identifier, TAC8 and
                // manufacturer-code row written below.
                l_local_pk = getLastInsertedId();

                // model identifiers
                insertModelIdentifiers(l_local_pk, product.aModelIdentifiers);

                //tac8
                Tac8DAO tac8 = new Tac8DAO(l_local_pk, getConnection());
                // The TAC8 rows are written through the same connection and keyed to the new
                // product row.
                tac8.insertModelNumbers(product.getTAC8List());

                //manufacturer code
                ManufacturerCodeDAO mancodeDAO = new ManufacturerCodeDAO(l_local_pk, getConnection());
                // Manufacturer codes follow the same pattern as the TAC8 rows. An exception here
                // propagates after the product row and earlier child rows have already been
                // executed.
                mancodeDAO.insertModelNumbers(product.getManufCodeList());

                return  l_local_pk;
            }
        } finally {
            // Closes only the product INSERT statement. insertModelIdentifiers closes its own
            // statements, and the DAOs handle theirs.
            DbUtil.closeStatement(stmt);
        }
    }

    /**
     * Inserts one tblModelIdentifiersToProduct row per identifier, all pointing at local_pk.
     */
    private static void insertModelIdentifiers(final int local_pk, final DataIdentifier[] identifiers) throws SQLException {

        final String sql = "INSERT INTO tblModelIdentifiersToProduct("
                + " mitp_p_local_fk, "
                + " mitp_identifiercategory, "
                + " mitp_identifiervalue)"
                + " VALUES (?,?,?)";

        // A null or empty array inserts nothing and is not an error.
        if (identifiers != null && identifiers.length != 0) {

            for (int i=0 ; i < identifiers.length; i++) {
                PreparedStatement stmt = null;
                // Each identifier gets its own statement and lock acquisition. When called from
                // insertProductInt the lock is already held, so this nesting does not block.
                synchronized(getInsertLockObject()) {
                    try {
                        stmt = getConnection().prepareStatement(sql);
                        int col = 1;
                        stmt.setInt(col++, local_pk);
                        stmt.setString(col++, identifiers[i].aIdentifierCategory);
                        stmt.setString(col++, identifiers[i].aIdentifierValue);
                        stmt.execute();
                    } finally {
                        DbUtil.closeStatement(stmt);
                    }
                }
            }
        }
    }

    /**
     * Always returns an array, which is empty when the product has no model identifiers, so
     * callers can loop over its length without a null check.
     */
    private static DataIdentifier[] getModelIdentifiers(final int local_pk) throws SQLException {

        final String sql = "SELECT mitp_identifiercategory, mitp_identifiervalue"
                + " FROM  tblModelIdentifiersToProduct"
                + " WHERE mitp_p_local_fk = ?";

        PreparedStatement stmt = null;
        ResultSet rSet = null;

        List<DataIdentifier> liste = new ArrayList<DataIdentifier>();

        try {

            stmt = getConnection().prepareStatement(sql);
            stmt.setInt(1, local_pk);

            rSet = stmt.executeQuery();
            while (rSet.next()) {
                liste.add(new DataIdentifier(rSet.getString(1), rSet.getString(2)));
            }
        } finally {
            DbUtil.closeResultSet(rSet);
            DbUtil.closeStatement(stmt);
        }

        DataIdentifier[] identifiers = new DataIdentifier[liste.size()];
        liste.toArray(identifiers);
        return identifiers;
    }

    /**
     * True only for an exact match of all three values. The same server id with another version or
     * last-updated value counts as absent.
     */
    public static boolean isProductVersionPresent(final long id, final long versionNumber, final long lastUpdated) throws SQLException {
        final int localKey = getLocalPk(id, versionNumber, lastUpdated);
        if(localKey != PRODUCT_NOT_IN_DB) {
            return true;
        } else {
            return false;
        }
    }

    static int getLocalPk(final long id, final long versionNumber, final long lastUpdated) throws SQLException {

        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            // Only the first returned row is used. insertProductInt never checks for an existing
            // row, so inserting the same triple twice leaves two rows, and only one of them is
            // reachable here.
            final String sql = "SELECT p_local_pk FROM tblproduct WHERE p_server_id=? AND p_serverversionnumber=? "
                    + "AND p_lastupdated = ?";
            stmt =  getConnection().prepareStatement(sql);
            int col = 1;
            stmt.setLong(col++, id);
            stmt.setLong(col++, versionNumber);
            stmt.setLong(col++, lastUpdated);

            rSet = stmt.executeQuery();
            if(rSet.next()) {
                return rSet.getInt(1);
            } else {
                return PRODUCT_NOT_IN_DB;
            }
        } finally {
            DbUtil.closeResultSet(rSet);
            DbUtil.closeStatement(stmt);
        }
    }

    static void deleteProductBasedOnLocalKey(final int localKey) throws SQLException {
        final String sql = "DELETE FROM tblproduct WHERE p_local_pk=?";
        PreparedStatement stmt = null;
        // Holds the insert lock so that the two deletes do not interleave with an insert running
        // in another thread.
        synchronized(getInsertLockObject()) {
            try {
                //delete the model identifiers first (foreign keys)
                final String ident = "DELETE FROM tblModelIdentifiersToProduct WHERE mitp_p_local_fk=?";
                stmt = getConnection().prepareStatement(ident);
                stmt.setInt(1, localKey);
                stmt.execute();
                // The first statement is closed before stmt is reused. The finally block then
                // closes only the second one.
                DbUtil.closeStatement(stmt);

                //delete the actual product
                stmt = getConnection().prepareStatement(sql);
                stmt.setInt(1, localKey);
                stmt.execute();
            } finally {
                DbUtil.closeStatement(stmt);
            }
        }
    }

    /**
     * Each product row costs three more queries (TAC8, manufacturer codes, model identifiers), so
     * the work grows with the table size. An empty table yields an empty array.
     */
    public static DataProduct[] getAllProducts() throws SQLException {
        final String sql = "SELECT p_local_pk, p_server_id, p_serverversionnumber, p_lastupdated, p_displayname, p_icn_server_id,"
                + " p_instructionidentifiercategory,p_instructionidentifiervalue, p_producttypetag, p_formfactortag, p_rtldate, P_COMMUNICATIONMODE,"
                + " P_FLASHMODEBUTTON, P_SOCKETTYPE, P_NAME,p_SocketPlacement,"
                + "p_FormFactor,p_InstructionType,p_PhysicalLayout,p_RequiresExchangeUnit"
                + " FROM tblproduct";
        final List<DataProduct> products = new LinkedList<DataProduct>();
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            stmt = getConnection().prepareStatement(sql);

            rSet = stmt.executeQuery();
            while(rSet.next()) {
                int id = rSet.getInt(1); //local pk of product
                
                // tac8
                Tac8DAO tac8 = new Tac8DAO(id, getConnection());
                final List<TAC8> tac8List = tac8.getTacNumberList();
              
                //manufacturercode
                ManufacturerCodeDAO mancodeDAO = new ManufacturerCodeDAO(id, getConnection());
                final List<ManufacturerCode> manufactCodesList = mancodeDAO.getManufactCodesList();
                                
                // Columns 12 and 13 are read by position, so they depend on the SELECT order,
                // where P_COMMUNICATIONMODE is 12th and P_FLASHMODEBUTTON 13th. The later enum
                // columns are read by name, so their SELECT order does not matter.
                final String commString = rSet.getString(12);//P_COMMUNICATIONMODE
                final CommunicationMode comm = EnumSerializer.deSerialize(CommunicationMode.class, commString);
                
                final String flashModeButtonString = rSet.getString(13);
                final FlashModeButton flashModeButton= EnumSerializer.deSerialize(FlashModeButton.class, flashModeButtonString);
                
                DbEnumDeserializer deserializer = new DbEnumDeserializer(rSet);

                SocketType P_SOCKETTYPE   = deserializer.deSerialize("P_SOCKETTYPE", SocketType.class);
                String P_NAME = rSet.getString("P_NAME");

                SocketPlacement p_SocketPlacement = deserializer.deSerialize("p_SocketPlacement", SocketPlacement.class);
                FormFactor p_FormFactor = deserializer.deSerialize("p_FormFactor", FormFactor.class);
                InstructionType p_InstructionType = deserializer.deSerialize("p_InstructionType", InstructionType.class);
                PhysicalLayout p_PhysicalLayout = deserializer.deSerialize("p_PhysicalLayout", PhysicalLayout.class);
                String requiresExchangeUnitStr = rSet.getString("p_RequiresExchangeUnit");
                // A null column gives true. Boolean.valueOf gives true only for "true" in any
                // letter case, and any other text gives false.
                boolean requiresExchangeUnit = true; // default is true if not in DB
                if( requiresExchangeUnitStr != null) {
                    requiresExchangeUnit = Boolean.valueOf( requiresExchangeUnitStr );
                }

                // Positional constructor arguments. Columns 2 to 6 and 9 to 11 map by index, and
                // the model identifiers come from a separate query keyed by the local primary key.
                DataProduct product  = new DataProduct(rSet.getLong(2), //server id
                        P_NAME,
                        rSet.getLong(3), // version
                        rSet.getLong(4), //last updated
                        rSet.getString(5), //display name
                        rSet.getLong(6), //icon id
                        getModelIdentifiers(id),
                        null, //instruction identifier
                        rSet.getString(9),
                        rSet.getString(10), rSet.getLong(11) // rtl date
                        , tac8List,
                        manufactCodesList,
                        comm,
                        flashModeButton,
                        P_SOCKETTYPE,
                        p_SocketPlacement,
                        p_FormFactor,
                        p_PhysicalLayout,
                        p_InstructionType,
                        requiresExchangeUnit);
                products.add(product);
            }
            return products.toArray(new DataProduct[products.size()]);
        } finally {
            DbUtil.closeStatement(stmt);
        }
    }

    /**
     * Does nothing when no row matches the product's triple. A SQLException is wrapped in an
     * EmmaRuntimeException that keeps the cause and prefixes its message.
     */
    public static void deleteProduct(final DataProduct product) throws EmmaRuntimeException {
        try {
            final int localKey = getLocalPk(product.aId, product.aProductVersionNumber, product.aProductLastUpdated);
            if( localKey != PRODUCT_NOT_IN_DB) {
                deleteProductBasedOnLocalKey(localKey);
            }
        } catch (SQLException e) {
            throw new EmmaRuntimeException("Local DB corrupt when deleting product: " + e.getMessage(), e);
        }
    }

    /**
     * Get a product based on one of its model names
     * @param model The (full) model name
     * @return  A DataProduct with the product that matches the supplied model name or
     *  null if no such product exists in the local database.
     * @throws SQLException on database access error
     */
    public static DataProduct getProductByModelName(final String model) throws SQLException {
        // Loads every product, including all child queries, and then compares each identifier
        // value with model by case-sensitive equals. The identifier category is ignored, and the
        // first match in the returned order wins.
        final DataProduct[] list =  getAllProducts();
        for (int i=0; i< list.length; i++) {
            for (int m=0; m<list[i].aModelIdentifiers.length; m++) {
                if (list[i].aModelIdentifiers[m].aIdentifierValue.equals(model)) {
                    return list[i];
                }
            }
        }
        // Also reached when the table is empty or when model is null, since equals(null) is false.
        return null;
    }
}
