/*
 * Builds, resets and upgrades the local HSQLDB schema, and deletes per-user database directories.
 * checkLocalDatabase and resetLocalDatabase share one sequence: drop views, drop tables, create
 * tables, create views, then store LOCAL_DATABASE_VERSION_COUNTER through LocalDbConfigurator.
 * checkLocalDatabase runs that sequence only when no table exists, while resetLocalDatabase always
 * runs it. update() brings an existing database to the same counter one version at a time, storing
 * the version after each step. Every SQL string is upper-cased with Locale.ENGLISH before
 * execution, so identifiers compare the same in any default locale.
 */
package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Class for creation of local database tables and views. LocalDbUpgrader is used to update the database
 * if there's a newer version of table and view structures from previous installation.
 */
public class LocalDbCreator implements LocalDbStatisticConstants {
	
    private static LoggerInterface logger = LoggingHandler.createLogger();
    /**
     * Schema version this code creates and the target of update(). A schema change needs this
     * raised and a matching case added to update(), or update() will reject databases stored at
     * the new version.
     */
    public static final int LOCAL_DATABASE_VERSION_COUNTER = 27;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private LocalDbCreator() {
    }

    /**
     * Method checks that there is some tables in the local sql. If there is no tables,
     * this will create all tables since app was just installed from fresh.
     * @throws SQLException
     */
    public static void checkLocalDatabase() throws SQLException {
        Connection connection = LocalDb.getConnection();
        // Null catalog, schema and name pattern with type TABLE matches user tables in all
        // schemas, so an empty result means a freshly installed database.
        ResultSet tableResultSet = connection.getMetaData().getTables(null, null, null, new String[] {"TABLE"});
    	if (! tableResultSet.next()) {
    		logger.warn(LocalDBErrorCodes.EC_B4_029, "Did not find any tables in local database, creating all from new!");
        	// Views are dropped before tables because vwFilePropertiesToFile selects from tblFile
        	// and its property tables. The drops use IF EXISTS, so they also succeed on an empty
        	// database.
        	dropViews(connection);
			dropTables(connection);
			createTables(connection);
			createViews(connection);
			// The version is written only when the schema was created here; an existing database
			// keeps its stored version for update() to handle.
			setNewDataBaseVersion(LOCAL_DATABASE_VERSION_COUNTER);
    	}
    	tableResultSet.close();
    }
    
    
    /**
     * Clean create all tables and views.
     * @throws ClassNotFoundException 
     * @throws SQLException 
     */
    public static void resetLocalDatabase() throws SQLException, ClassNotFoundException {
    	// Loading the HSQLDB driver class lets it register with DriverManager before LocalDb hands
    	// out a connection.
    	Class.forName("org.hsqldb.jdbcDriver");

    	Connection connection = LocalDb.getConnection();
		logger.info("Deleting all views...");
		// Same order as checkLocalDatabase: views before the tables they read, and tables before
		// the views that read them. Unlike checkLocalDatabase, this runs even when tables exist,
		// so all local data is lost.
		dropViews(connection);
		logger.info("... and tables.");
		dropTables(connection);
		logger.info("Creating tables...");
		createTables(connection);
		logger.info("... and views");
		createViews(connection);
		logger.info("... setting database version:" + LOCAL_DATABASE_VERSION_COUNTER);
		setNewDataBaseVersion(LOCAL_DATABASE_VERSION_COUNTER);
		logger.debug("local db version:" + LOCAL_DATABASE_VERSION_COUNTER);
    }
    
    
    /**
     * Delete database files for a user
     * @param otherUserId the user id to remove.
     */
    public static void deleteLocalDatabaseForUser(long otherUserId) {
        LocalDbConfigurator configurator = LocalDbController.getLocalDbConfigurator();
        // The directory comes from the configurator for the given user id; this database's
        // connection is not touched.
        String otherUserPath = configurator.getDbPathForUser(otherUserId);
        
        deleteDirectoryWithContent(otherUserPath);

    }
	   

    /**
     * Fully no-mercy cleanup of local database files
     */
    private static void deleteDirectoryWithContent(String path) {
    	 // Any exception is only logged, so callers never see a failed deletion.
    	 try {
             File folder = new File(path);
             // A missing directory counts as nothing to delete, not as an error.
             if (folder.exists()) {
                 recursiveDelete(folder);
                 logger.info("Deleted local database.");
             } else {
                 logger.info("No local database to delete.");
             }

     	} catch (Exception e) {
     		logger.warn(LocalDBErrorCodes.EC_B4_02A, "Failed to delete directory.", e);
     	}
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory.
     */
    private static void recursiveDelete(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                recursiveDelete(child);
            }
        }
        // A failed entry is logged and the walk goes on, so one locked file leaves its parent
        // directories in place but does not stop the other deletions.
        if (! file.delete()) {
            logger.warn(LocalDBErrorCodes.EC_B4_02B, "Failed to delete: " + file.getAbsolutePath());
        }
    }

    /**
     * Creates tables for local database
     * @param connection
     * @throws SQLException
     */
    private static synchronized void createTables(Connection connection) throws SQLException {
    	// Order matters: each table is created after every table its foreign keys reference, for
    	// example tblFile and tblFileProperty before tblFilePropertiesToFile, tblScript before
    	// tblScriptRow before tblScriptParameter, and tblProduct before its three child tables.
    	// The statistic tables are built by createTable from definitions in
    	// LocalDbStatisticConstants and LocalDbStatisticExecutionMap. Only the TAC8 and
    	// manufacturer code tables cascade deletes from tblProduct. The other foreign keys have no
    	// ON DELETE action, so a parent row cannot be deleted while child rows still reference it.
    	String[] createTableStatements = new String[] {
    			"CREATE TABLE tblFile ( " +
                "fil_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                "fil_server_id VARCHAR NOT NULL, " +
                "fil_serverversion_id VARCHAR NOT NULL, " +
                "fil_serverversionname VARCHAR NOT NULL, " +
                "fil_name VARCHAR NOT NULL, " +
                "fil_securityname VARCHAR NOT NULL, " +
                "fil_typename VARCHAR NOT NULL, " +
                "fil_servercontentinfo_id VARCHAR NOT NULL, " +
                "fil_contentlength VARCHAR NOT NULL, " +
                "fil_blob_checksum VARCHAR, " +
                "fil_serverfile_lastupdated VARCHAR NOT NULL, " +
    			"fil_serverversion_lastupdated VARCHAR NOT NULL, " +
		    " fil_presentation VARCHAR NOT NULL, " +
		    " fil_description VARCHAR NOT NULL, " +
                " fil_releasenotes VARCHAR NOT NULL, " +
    			" fil_ContentVerificationCode VARCHAR, " +
    			"UNIQUE( fil_serverversion_id, fil_serverfile_lastupdated, fil_serverversion_lastupdated));",
            "CREATE TABLE tblFileProperty ( " +
                    "fp_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "fp_categoryname VARCHAR NOT NULL, " + 
                    "fp_propertyvalue VARCHAR NOT NULL);",
            "CREATE TABLE tblFilePropertiesToFile ( " +
                    "fptf_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "fptf_fp_local_fk INTEGER NOT NULL, " +
                    "fptf_fil_local_fk INTEGER NOT NULL, " +
                    "FOREIGN KEY(fptf_fp_local_fk) REFERENCES tblFileProperty(fp_local_pk), " +
                    "FOREIGN KEY(fptf_fil_local_fk) REFERENCES tblFile(fil_local_pk), " +
                    "UNIQUE(fptf_fp_local_fk,fptf_fil_local_fk));",
            "CREATE TABLE tblIcon ( " +
                    "icn_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "icn_server_id VARCHAR NOT NULL, " +
                    "icn_server_lastupdated VARCHAR NOT NULL, " +
                    
                    "icn_server_name VARCHAR(50) NOT NULL, " +
                    "UNIQUE( icn_server_id, icn_server_lastupdated));",
            "CREATE TABLE tblScript ( " +
                    "scr_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "scr_serverscript_id VARCHAR NOT NULL, " +
                    "scr_serverversionnumber INTEGER NOT NULL, " +
                    "scr_serverscript_lastupdated VARCHAR NOT NULL, " +
                    "scr_name VARCHAR(50) NOT NULL, " +
                    "scr_clientdescription VARCHAR(200), " +

                    "scr_onlineonly VARCHAR NOT NULL, " +
                    "scr_pidf_id VARCHAR, " +
                    
                    " scr_domain VARCHAR(50) NOT NULL, " +
                    "scr_service VARCHAR(50) NOT NULL, " +
                    "scr_testversion VARCHAR NOT NULL, " +
                    "scr_domain_id VARCHAR NOT NULL, " +
                    
                    "scr_scripttype VARCHAR NOT NULL, " + 
                    " scr_servive_lastmodified VARCHAR NOT NULL, " +
                    "UNIQUE( scr_serverscript_id, scr_serverversionnumber, scr_serverscript_lastupdated, scr_domain_id));",
            "CREATE TABLE tblScriptRow ( " +
                    "scrr_local_pk INTEGER IDENTITY PRIMARY KEY, "
                    + "scrr_scr_local_fk INTEGER NOT NULL, "
                    + "scrr_name VARCHAR,"
                    + "scrr_displaytext VARCHAR, "
                    + "scrr_rownumber VARCHAR NOT NULL, "
                    + "scrr_exitonerror VARCHAR NOT NULL, "
                    + "scrr_scrm_name VARCHAR NOT NULL, "
                    + "scrr_scr_serverscript_id VARCHAR, " 
                    
                    + "scrr_hasfile VARCHAR NOT NULL, "
                    
                    + "scrr_icn_server_id VARCHAR, "
                    
                    + "FOREIGN KEY(scrr_scr_local_fk) REFERENCES tblScript(scr_local_pk));",
            "CREATE TABLE tblScriptParameter ( " +
                    "scrparam_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "scrparam_scrr_local_fk INTEGER NOT NULL, " +
                    "scrparam_paramname VARCHAR NOT NULL, " +
                    "scrparam_paramvalue VARCHAR NOT NULL, " +
                    "FOREIGN KEY(scrparam_scrr_local_fk) REFERENCES tblScriptRow(scrr_local_pk));",
            "CREATE TABLE tblIdentifiersToScript ( " +
                    "its_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "its_scr_local_fk INTEGER NOT NULL, " + 
                    "its_identifiercategory VARCHAR NOT NULL, " +
                    "its_identifiervalue VARCHAR NOT NULL, " +
                    "its_clientdescription VARCHAR, " +
                    "FOREIGN KEY(its_scr_local_fk) REFERENCES tblScript(scr_local_pk));",
            "CREATE TABLE tblSubScriptToMainScript ( " +
                    "sstms_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "sstms_scr_main_local_fk INTEGER NOT NULL, " + 
                    "sstms_scr_sub_serverscript_id VARCHAR NOT NULL, " +
                    "sstms_scr_sub_serverscriptversionnumber VARCHAR NOT NULL, " + 
                    "sstms_scr_sub_serverscriptlastupdated VARCHAR NOT NULL, " +
                    
                    " sstms_scr_sub_domain_id VARCHAR NOT NULL," +

                    "FOREIGN KEY (sstms_scr_main_local_fk) REFERENCES tblScript(scr_local_pk), " +
                    "UNIQUE( sstms_scr_main_local_fk, sstms_scr_sub_serverscript_id, sstms_scr_sub_domain_id), " +
                    "UNIQUE( sstms_scr_main_local_fk, sstms_scr_sub_serverscript_id, sstms_scr_sub_serverscriptversionnumber, sstms_scr_sub_serverscriptlastupdated, sstms_scr_sub_domain_id));",
                    
            "CREATE TABLE tblFileToScript ( " +
                    "fts_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "fts_scr_main_local_fk INTEGER NOT NULL, " + 
                    "fts_scr_sub_local_fk INTEGER NOT NULL, " + 
                    "fts_scrr_rownumber VARCHAR NOT NULL, " + 
                    
                    "fts_fil_local_fk INTEGER NOT NULL, " + 
                    "fts_fil_server_id VARCHAR NOT NULL, " + 
                    "fts_fil_releasestatus INTEGER NOT NULL, " +
                    "fts_scr_server_id VARCHAR NOT NULL, " + 
                    " fts_scr_domain_id VARCHAR NOT NULL, " + 
                    
                    "FOREIGN KEY (fts_scr_main_local_fk) REFERENCES tblScript(scr_local_pk), " +
                    "FOREIGN KEY (fts_scr_sub_local_fk) REFERENCES tblScript(scr_local_pk), " +
                    "FOREIGN KEY (fts_fil_local_fk) REFERENCES tblFile(fil_local_pk), " +
                    "UNIQUE( fts_scr_main_local_fk, fts_scr_sub_local_fk, fts_scrr_rownumber));",
       
            createTable(TBL_STATISTIC_SESSION_CREATE),
            createTable(TBL_STATISTIC_EXECUTION_CREATE),
            createTable(TBL_SESSION_ATTRIBUTES_CREATE),
            createTable(TBL_STATISTIC_DEVICE_SOFTWARE_CREATE),
            createTable(LocalDbStatisticExecutionMap.TBL_EXECUTION_ATTRIBUTES_CREATE),
            "CREATE TABLE tblProdIdFormula ( " +
                    "pidf_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "pidf_server_id VARCHAR NOT NULL, " + 
                    "pidf_server_lastupdated VARCHAR, " +
                    "pidf_name VARCHAR, " +
                    "pidf_logicalformula VARCHAR, " +
                    "pidf_textformula VARCHAR);",
            "CREATE TABLE tblProdIdFormulaTerm ( " +
                    "pift_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "pift_pidf_local_fk INTEGER NOT NULL, " + 
                    "pift_server_lastupdated VARCHAR, " +
                    "pift_priority VARCHAR," +
                    "FOREIGN KEY (pift_pidf_local_fk) REFERENCES tblProdIdFormula(pidf_local_pk));",
            "CREATE TABLE tblProdIdFormulaTermToCategory ( " +
                    "pift2c_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "pift2c_pift_local_fk INTEGER NOT NULL, " + 
                    "pift2c_category VARCHAR, " +
                    "pift2c_not VARCHAR," +
                    "FOREIGN KEY (pift2c_pift_local_fk) REFERENCES tblProdIdFormulaTerm(pift_local_pk));",
            "CREATE TABLE tblUserPermissionActionOnElement ( " +
                    "upaoe_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "upaoe_action_tag VARCHAR, " + 
                    "upaoe_element_tag VARCHAR," +
                    "UNIQUE(upaoe_action_tag,upaoe_element_tag));",
            "CREATE TABLE tblSystemTag ( " +
                    "st_local_pk INTEGER IDENTITY PRIMARY KEY, " +
                    "st_type INTEGER NOT NULL, " + 
                    "st_tag VARCHAR NOT NULL, " +
                    "st_name VARCHAR NOT NULL,"  +
                     "UNIQUE(st_type, st_tag));",

    	    "CREATE TABLE tblProduct (" +
    	    	"p_local_pk INTEGER IDENTITY PRIMARY KEY," +
    	    	"p_server_id VARCHAR NOT NULL," +
    	    	"p_serverversionnumber VARCHAR NOT NULL," +
    	    	"p_lastupdated VARCHAR NOT NULL," +
    	    	"p_displayname VARCHAR," +
    	    	"p_icn_server_id VARCHAR, " +
    	    	"p_instructionidentifiercategory VARCHAR," +
    	    	"p_instructionidentifiervalue VARCHAR," +
    	    	"p_producttypetag VARCHAR NOT NULL," +
    	    	"p_formfactortag VARCHAR," +
    	    	"p_rtldate VARCHAR NOT NULL," +
    	    		
    	    	"P_COMMUNICATIONMODE VARCHAR," +
    	    	"P_FLASHMODEBUTTON VARCHAR," +
    	    	"P_SOCKETTYPE VARCHAR," +
    	    	"p_SocketPlacement VARCHAR," +
    	    	"P_NAME VARCHAR," +
    	    	"p_FormFactor VARCHAR," +
    	    	"p_PhysicalLayout VARCHAR," +
    	    	"p_InstructionType VARCHAR," +
    	    	"p_RequiresExchangeUnit VARCHAR" +
    	    ");",
    	    	
    	    "CREATE TABLE tblModelIdentifiersToProduct ( " +
    	    	"mitp_local_pk INTEGER IDENTITY PRIMARY KEY, " +
    	    	"mitp_p_local_fk INTEGER NOT NULL, " +
    	    	"mitp_identifiercategory VARCHAR NOT NULL, " +
    	    	"mitp_identifiervalue VARCHAR NOT NULL, " +
    	    	"FOREIGN KEY(mitp_p_local_fk) REFERENCES tblProduct(p_local_pk)" + 
    	    ");",
    	    
    	    "CREATE TABLE tblTAC8ToProduct ( " +
    	    	"ttp_lokal_pk INTEGER IDENTITY PRIMARY KEY, " +
    	    	"ttp_p_local_fk INTEGER NOT NULL, " +
    	    	"ttp_tac8 VARCHAR NOT NULL," +
    	    "FOREIGN KEY(ttp_p_local_fk)  REFERENCES tblProduct(p_local_pk) ON DELETE CASCADE" +
    	    ") ;",
    	    
    	    "CREATE TABLE tblManufacturerCodeToProduct ( " +
    	    	"mtp_lokal_pk INTEGER IDENTITY PRIMARY KEY, " + 
    	    	"mtp_p_local_fk INTEGER NOT NULL, " +
    	    	"mtp_manufacturercode VARCHAR NOT NULL," +
    	    "FOREIGN KEY(mtp_p_local_fk)  REFERENCES tblProduct(p_local_pk) ON DELETE CASCADE" +
    	    ") ;"

    	};
    
    	// One Statement runs every CREATE in array order; an SQLException stops at the failing
    	// table and propagates to the caller.
    	Statement statement = connection.createStatement();
    	for (String sql : createTableStatements) {
			// Upper-casing with Locale.ENGLISH keeps letters such as i mapping to I; under a
			// locale like Turkish the default mapping would change identifiers.
			statement.executeUpdate(sql.toUpperCase(Locale.ENGLISH));
    	}
		DbUtil.closeStatement(statement);
    }
    
    private static synchronized void createViews(Connection connection) throws SQLException {
		String[] createViewsStates = {
        // Convenience view: File -> FileProperties.
            "CREATE VIEW vwFilePropertiesToFile AS " +
            "SELECT tf.fil_local_pk, tfp.fp_categoryname, tfp.fp_propertyvalue " +
            "FROM tblFilePropertiesToFile tfpf, tblFileProperty tfp, tblFile tf " +
            "WHERE tfp.fp_local_pk = tfpf.fptf_fp_local_fk AND fptf_fil_local_fk = tf.fil_local_pk;"

		};

        Statement statement = connection.createStatement();
    	for (String sql : createViewsStates) {
			statement.executeUpdate(sql.toUpperCase(Locale.ENGLISH));
    	}
    	DbUtil.closeStatement(statement);
    }
    
    private static synchronized void dropViews(Connection connection) throws SQLException {
    	String[] dropViewsStatements = {
            "DROP VIEW vwFilePropertiesToFile IF EXISTS;"

		};

        Statement statement = connection.createStatement();
    	for (String sql : dropViewsStatements) {
			statement.executeUpdate(sql.toUpperCase(Locale.ENGLISH));
    	}
		DbUtil.closeStatement(statement);
    }

    private static synchronized void dropTables(Connection connection) throws SQLException {
		// Referencing tables are dropped before the tables they reference, for example
		// tblScriptRow and tblFileToScript before tblScript and tblFile, and the product link
		// tables before tblProduct. Otherwise the foreign keys would block the drop. The list also
		// names tables that createTables does not create, so a reset removes them whenever they
		// exist. Each entry uses IF EXISTS, so absent tables are skipped.
		String[] dropTableStatements = {
            // Main script specific tables:
            "DROP TABLE tblIdentifiersToScript IF EXISTS;",
            "DROP TABLE tblScriptParameter IF EXISTS;",
            "DROP TABLE tblScriptRow IF EXISTS;",

            // Main script specific tables:
            "DROP TABLE tblSubScriptToMainScript IF EXISTS;",
            
            // Sub script specific and FileToScript specific tables:
            "DROP TABLE tblFileToScript IF EXISTS;",

            // Shared tables:
            "DROP TABLE tblScript IF EXISTS;",
            "DROP TABLE tblIcon IF EXISTS;",

            // File specific tables:
            "DROP TABLE tblFilePropertiesToFile IF EXISTS",
            "DROP TABLE tblFileProperty IF EXISTS;",
            "DROP TABLE tblFile IF EXISTS;",

            // Statistic Service
            "DROP TABLE tblStatisticScript IF EXISTS;",
            "DROP TABLE tblSessionAttributes IF EXISTS;",
            "DROP TABLE tblStatisticCXCVersion IF EXISTS;",
            "DROP TABLE tblExecutionAttributes IF EXISTS;",
            "DROP TABLE tblStatisticDeviceSoftware IF EXISTS;",
            "DROP TABLE tblStatisticExecution IF EXISTS;",
            "DROP TABLE tblStatisticSession IF EXISTS;",
            
            //ProdIdFormula Table
            "DROP TABLE tblProdIdFormulaTermToCategory IF EXISTS;",
            "DROP TABLE tblProdIdFormulaTerm IF EXISTS;",
            "DROP TABLE tblProdIdFormula IF EXISTS;",
            "DROP TABLE tblUserPermissionActionOnElement IF EXISTS",
            
			"DROP TABLE tblIdentifierBlacklist IF EXISTS",
			"DROP TABLE tblSystemTag IF EXISTS",
            
			// Drop product related tables
			"DROP TABLE tblModelIdentifiersToProduct IF EXISTS",
			"DROP TABLE tblConnectionTypeTagsToProduct IF EXISTS",
			"DROP TABLE tblTAC8ToProduct IF EXISTS",
			"DROP TABLE tblManufacturerCodeToProduct IF EXISTS",
			"DROP TABLE tblProduct IF EXISTS"


		};

        Statement statement = connection.createStatement();
        for (String sql : dropTableStatements) {
			statement.executeUpdate(sql.toUpperCase(Locale.ENGLISH));
		}
		DbUtil.closeStatement(statement);
    }


    /**
     * Builds a CREATE TABLE statement from a table definition: [0][0] table name, [1] column names,
     * [2] column options and the optional [3][0] table options.
     */
    private static String createTable(String[][] table) {
        // Expects table[0][0] as the name and table[2] at least as long as table[1]. Example:
        // {{"T"},{"a","b"},{"INT","VARCHAR"}} builds "CREATE TABLE T (a INT,b VARCHAR," and the
        // trailing comma is cut, giving "CREATE TABLE T (a INT,b VARCHAR);".
        String statement = "CREATE TABLE " + table[0][0] + " (";
        for (int i = 0; i < table[1].length ; i++) {
            statement += table[1][i] + " "
                    + table[2][i] + ",";
        }
        // With a fourth element such as {"PRIMARY KEY(a)"}, the trailing comma is kept as a
        // separator: "CREATE TABLE T (a INT,b VARCHAR, PRIMARY KEY(a));".
        if (table.length == 4) {
            statement += " " + table[3][0] + ");";
        } else {
            statement = statement.substring(0, statement.length() - 1);
            statement += ");";
        }
        return statement;
    }

    /**
     * Try to update the database to the version required by CXP launcher application.
     * Upgrade will be tried in steps until goal is reached.
     * @return True if the database is at the required version or false if upgrade fails.
     */
    public static boolean update() {
		// Holds the step being performed so a failure message names it.
		String action = "No action set";
        Connection connection = LocalDb.getConnection(); 
        LocalDbConfigurator dbConfigurator = LocalDbController.getLocalDbConfigurator();
		try {
		    // The version is read again on every pass, so each case must store a new version or
		    // the loop would never end. Example: stored 25 runs the 25→26 step, then 26→27, then
		    // exits with true.
		    while (dbConfigurator.getVersion() != LOCAL_DATABASE_VERSION_COUNTER) {
		        int currentVersion = dbConfigurator.getVersion();
		        switch (currentVersion) {
                // Versions below 23 or above 27 have no case and fall to default, which returns
                // false without changing anything.
                case 23:
                    action = "Upgrading local db from version 23 to 24";
                    LocalDbUpgrader.updateFromLocalDbVersion23to24(connection);
                    setNewDataBaseVersion(24);
                    break;
                case 24:
                    action = "Upgrading local db from version 24 to 25";
                    // Version 25 needs no schema change, so this step only records the new number.
                    setNewDataBaseVersion(25);
                    break;
		        case 25:
		            action = "Upgrading local db from version 25 to 26";
		            LocalDbUpgrader.updateFromLocalDbVersion25to26(connection);
		            setNewDataBaseVersion(26);
		            break;			
		        case 26:
		            action = "Upgrading local db from version 26 to 27";
		            LocalDbProductUpgrade.updateFromLocalDbVersion26To27(connection);
		            setNewDataBaseVersion(27);
		            break;
		        default:
		            logger.error(LocalDBErrorCodes.EC_B4_02C,
		                "Cannot upgrade local database from version " + currentVersion + " to "
		                	+ LOCAL_DATABASE_VERSION_COUNTER + ". Too old or unknown version.");
		            return false;
		        }
		        // Logged only after the step and its version update succeed.
		        logger.info(action);
		    }
		    logger.debug("local db version: " + LOCAL_DATABASE_VERSION_COUNTER);
			return true;
		} catch (SQLException e) {
			// Steps that finished have already stored their version, so the database stays at the
			// last completed version and a later call resumes from the failed step.
			logger.fatal(LocalDBErrorCodes.EC_B4_02D, "Upgrading local database failed during: " + action, e);
			return false;
		}
	}






    /**
     * Set new database version to this code so we later know which version code made this particular database.
     * @param newDataBaseVersion that you want to save to local database versioning file
     */
    private static void setNewDataBaseVersion(int newDataBaseVersion){
        // The version lives in the configurator rather than in a database table, so dropping
        // tables does not reset it; resetLocalDatabase writes it explicitly.
        LocalDbConfigurator localDbConfigurator = LocalDbController.getLocalDbConfigurator();
        localDbConfigurator.setVersion(newDataBaseVersion);
    }


	/**
	 * Each SQL gets its own Statement, closed in finally even when it fails. Execution stops at
	 * the first failing SQL, and the earlier ones are not undone here.
	 */
	protected static void executeStatements(String[] sqls, Connection connection) throws SQLException {
		for (String sql : sqls) {
			Statement s = connection.createStatement();
			try {
				s.executeUpdate(sql.toUpperCase(Locale.ENGLISH));
			} finally {
				DbUtil.closeStatement(s);
			}
		}
		
	}


	/**
	 * Example: {"tblA"} becomes "DROP TABLE tblA IF EXISTS;", then executeStatements upper-cases
	 * it. Names that do not exist are skipped without error.
	 */
	protected static void dropTablesByName(String[] dropTables, Connection connection) throws SQLException {
		String[] dropTableStatements = new String[dropTables.length];
		for (int i = 0; i < dropTables.length; i++) {
			dropTableStatements[i] = "DROP TABLE " + dropTables[i] + " IF EXISTS;";
		}
		executeStatements(dropTableStatements, connection);
	}
}
