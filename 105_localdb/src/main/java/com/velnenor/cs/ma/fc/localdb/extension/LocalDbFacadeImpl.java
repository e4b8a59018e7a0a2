package com.velnenor.cs.ma.fc.localdb.extension;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataConfigurationAttribute;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileAttribute;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileProperty;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.generic.encoding.Base64;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.domain.EnumSerializer;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.status.AppNotification;
import com.velnenor.cs.ma.fc.localdb.LocalDb;
import com.velnenor.cs.ma.fc.localdb.LocalDbConfigurator;
import com.velnenor.cs.ma.fc.localdb.extension.db.TessLocalDbConfig;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ConfigurationVO;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ServiceVO;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDbMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The extended local database: an HSQLDB database of its own, beside the main local database,
 * that holds the downloaded Tess services (code, configuration, identifiers) and the information
 * of the files they use. The contents of the files stand in the local blob repository; the
 * database holds which file uses which content and the content verification code.
 *
 * Every access runs on the one connection opened by {@link #startLocalDb}, one call at a time.
 *
 */
public final class LocalDbFacadeImpl implements LocalDbFacade {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Version of the table structure below. An extended database of another version is created
     * anew; its services are then downloaded again.
     */
    static final int TESS_DB_VERSION = 1;

    private static final String DB_USERNAME = "sa";

    private static final String DB_PASSWD = "";

    /** HSQLDB url part for a database kept in memory. */
    private static final String DB_IN_MEMORY = "mem:";

    private static final String HSQL_DB_ALREADY_IN_USE = "database is already in use by another process";

    private static final String BUNDLE_ID = "com.velnenor.cs.ma.fc.localdb";

    /**
     * Tables in drop order: tables with a foreign key before the table they reference.
     */
    private static final String[] TABLE_NAMES = {
        "tblTessServiceIdentifier",
        "tblTessConfigurationAttribute",
        "tblTessFileAttribute",
        "tblTessService",
        "tblTessFileProperty",
        "tblTessFile"
    };

    /**
     * Tables in create order. The rows of a service and of a file go with them (ON DELETE
     * CASCADE). A file is used by a service when a file attribute of the service has the file's
     * version id and update times.
     */
    private static final String[] CREATE_TABLE_STATEMENTS = {
        "CREATE TABLE tblTessService ( "
            + "ts_local_pk INTEGER IDENTITY PRIMARY KEY, "
            + "ts_script_id BIGINT NOT NULL, "
            + "ts_domain_id BIGINT NOT NULL, "
            + "ts_name VARCHAR, "
            + "ts_description VARCHAR, "
            + "ts_domain_name VARCHAR, "
            + "ts_servicetype VARCHAR, "
            + "ts_code LONGVARCHAR, "
            + "ts_configuration_id BIGINT NOT NULL, "
            + "ts_pidf_id BIGINT NOT NULL, "
            + "ts_onlineonly BOOLEAN NOT NULL, "
            + "ts_testversion BOOLEAN NOT NULL, "
            + "ts_lastmodified BIGINT NOT NULL, "
            + "ts_synchronizationtime BIGINT NOT NULL, "
            + "UNIQUE(ts_script_id, ts_domain_id));",
        "CREATE TABLE tblTessServiceIdentifier ( "
            + "tsi_local_pk INTEGER IDENTITY PRIMARY KEY, "
            + "tsi_ts_local_fk INTEGER NOT NULL, "
            + "tsi_identifiercategory VARCHAR, "
            + "tsi_identifiervalue VARCHAR, "
            + "tsi_clientdescription VARCHAR, "
            + "FOREIGN KEY(tsi_ts_local_fk) REFERENCES tblTessService(ts_local_pk) ON DELETE CASCADE);",
        "CREATE TABLE tblTessConfigurationAttribute ( "
            + "tca_local_pk INTEGER IDENTITY PRIMARY KEY, "
            + "tca_ts_local_fk INTEGER NOT NULL, "
            + "tca_name VARCHAR NOT NULL, "
            + "tca_attribute LONGVARCHAR NOT NULL, "
            + "FOREIGN KEY(tca_ts_local_fk) REFERENCES tblTessService(ts_local_pk) ON DELETE CASCADE);",
        "CREATE TABLE tblTessFileAttribute ( "
            + "tfa_local_pk INTEGER IDENTITY PRIMARY KEY, "
            + "tfa_ts_local_fk INTEGER NOT NULL, "
            + "tfa_name VARCHAR NOT NULL, "
            + "tfa_file_id BIGINT NOT NULL, "
            + "tfa_fileversion_id BIGINT NOT NULL, "
            + "tfa_file_lastupdated BIGINT NOT NULL, "
            + "tfa_fileversion_lastupdated BIGINT NOT NULL, "
            + "tfa_contentinfo_id BIGINT NOT NULL, "
            + "tfa_contentlength BIGINT NOT NULL, "
            + "tfa_releasestatus INTEGER NOT NULL, "
            + "FOREIGN KEY(tfa_ts_local_fk) REFERENCES tblTessService(ts_local_pk) ON DELETE CASCADE);",
        "CREATE TABLE tblTessFile ( "
            + "tf_local_pk INTEGER IDENTITY PRIMARY KEY, "
            + "tf_file_id BIGINT NOT NULL, "
            + "tf_fileversion_id BIGINT NOT NULL, "
            + "tf_fileversion_name VARCHAR, "
            + "tf_name VARCHAR, "
            + "tf_securityoption VARCHAR, "
            + "tf_typetag VARCHAR, "
            + "tf_contentinfo_id BIGINT NOT NULL, "
            + "tf_contentlength BIGINT NOT NULL, "
            + "tf_file_lastupdated BIGINT NOT NULL, "
            + "tf_fileversion_lastupdated BIGINT NOT NULL, "
            + "tf_presentation VARCHAR, "
            + "tf_description VARCHAR, "
            + "tf_releasenotes LONGVARCHAR, "
            + "tf_blob_checksum BIGINT, "
            + "tf_contentverificationcode BIGINT NOT NULL, "
            + "UNIQUE(tf_fileversion_id, tf_file_lastupdated, tf_fileversion_lastupdated));",
        "CREATE TABLE tblTessFileProperty ( "
            + "tfp_local_pk INTEGER IDENTITY PRIMARY KEY, "
            + "tfp_tf_local_fk INTEGER NOT NULL, "
            + "tfp_categoryname VARCHAR, "
            + "tfp_propertyvalue VARCHAR, "
            + "FOREIGN KEY(tfp_tf_local_fk) REFERENCES tblTessFile(tf_local_pk) ON DELETE CASCADE);"
    };

    private static final String INSERT_SERVICE_SQL = "INSERT INTO tblTessService("
            + "ts_script_id, ts_domain_id, ts_name, ts_description, ts_domain_name, ts_servicetype, ts_code, "
            + "ts_configuration_id, ts_pidf_id, ts_onlineonly, ts_testversion, ts_lastmodified, ts_synchronizationtime)"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String SELECT_SERVICE_SQL = "SELECT ts_local_pk, ts_name, ts_description, ts_domain_name, "
            + "ts_servicetype, ts_code, ts_configuration_id, ts_pidf_id, ts_onlineonly, ts_testversion, "
            + "ts_lastmodified, ts_synchronizationtime"
            + " FROM tblTessService WHERE ts_script_id = ? AND ts_domain_id = ?";

    private static final String DELETE_SERVICE_SQL = "DELETE FROM tblTessService WHERE ts_script_id = ? AND ts_domain_id = ?";

    private static final String DELETE_SERVICE_BY_LOCAL_ID_SQL = "DELETE FROM tblTessService WHERE ts_local_pk = ?";

    private static final String INSERT_IDENTIFIER_SQL = "INSERT INTO tblTessServiceIdentifier("
            + "tsi_ts_local_fk, tsi_identifiercategory, tsi_identifiervalue, tsi_clientdescription)"
            + " VALUES (?,?,?,?)";

    private static final String SELECT_IDENTIFIERS_SQL = "SELECT tsi_identifiercategory, tsi_identifiervalue, "
            + "tsi_clientdescription FROM tblTessServiceIdentifier WHERE tsi_ts_local_fk = ? ORDER BY tsi_local_pk";

    private static final String INSERT_ATTRIBUTE_SQL = "INSERT INTO tblTessConfigurationAttribute("
            + "tca_ts_local_fk, tca_name, tca_attribute) VALUES (?,?,?)";

    private static final String SELECT_ATTRIBUTES_SQL = "SELECT tca_name, tca_attribute"
            + " FROM tblTessConfigurationAttribute WHERE tca_ts_local_fk = ? ORDER BY tca_local_pk";

    private static final String INSERT_FILE_ATTRIBUTE_SQL = "INSERT INTO tblTessFileAttribute("
            + "tfa_ts_local_fk, tfa_name, tfa_file_id, tfa_fileversion_id, tfa_file_lastupdated, "
            + "tfa_fileversion_lastupdated, tfa_contentinfo_id, tfa_contentlength, tfa_releasestatus)"
            + " VALUES (?,?,?,?,?,?,?,?,?)";

    private static final String SELECT_FILE_ATTRIBUTES_SQL = "SELECT tfa_name, tfa_file_id, tfa_fileversion_id, "
            + "tfa_file_lastupdated, tfa_fileversion_lastupdated, tfa_contentinfo_id, tfa_contentlength, "
            + "tfa_releasestatus FROM tblTessFileAttribute WHERE tfa_ts_local_fk = ? ORDER BY tfa_local_pk";

    private static final String INSERT_FILE_SQL = "INSERT INTO tblTessFile("
            + "tf_file_id, tf_fileversion_id, tf_fileversion_name, tf_name, tf_securityoption, tf_typetag, "
            + "tf_contentinfo_id, tf_contentlength, tf_file_lastupdated, tf_fileversion_lastupdated, "
            + "tf_presentation, tf_description, tf_releasenotes, tf_blob_checksum, tf_contentverificationcode)"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /** The key of a file: its version id and update times, as in {@link DataFileSynch}. */
    private static final String FILE_KEY_WHERE =
            " WHERE tf_fileversion_id = ? AND tf_file_lastupdated = ? AND tf_fileversion_lastupdated = ?";

    private static final String DELETE_FILE_SQL = "DELETE FROM tblTessFile" + FILE_KEY_WHERE;

    /** The columns that make a {@link DataFile}, in the order {@link #readFile} reads them. */
    private static final String FILE_COLUMNS = "tf_local_pk, tf_file_id, tf_fileversion_id, tf_fileversion_name, "
            + "tf_name, tf_securityoption, tf_typetag, tf_contentinfo_id, tf_contentlength, tf_file_lastupdated, "
            + "tf_fileversion_lastupdated, tf_presentation, tf_description, tf_releasenotes";

    private static final String SELECT_FILE_SQL = "SELECT " + FILE_COLUMNS + " FROM tblTessFile" + FILE_KEY_WHERE;

    private static final String SELECT_VERIFICATION_CODE_SQL = "SELECT tf_contentverificationcode FROM tblTessFile"
            + FILE_KEY_WHERE;

    private static final String SELECT_FILES_OF_SERVICE_SQL = "SELECT DISTINCT " + FILE_COLUMNS
            + " FROM tblTessService, tblTessFileAttribute, tblTessFile"
            + " WHERE ts_script_id = ? AND ts_domain_id = ?"
            + " AND tfa_ts_local_fk = ts_local_pk"
            + " AND tf_fileversion_id = tfa_fileversion_id"
            + " AND tf_file_lastupdated = tfa_file_lastupdated"
            + " AND tf_fileversion_lastupdated = tfa_fileversion_lastupdated"
            + " ORDER BY tf_local_pk";

    private static final String SELECT_UNREFERENCED_FILES_SQL = "SELECT tf_local_pk, tf_contentinfo_id FROM tblTessFile"
            + " WHERE NOT EXISTS (SELECT tfa_local_pk FROM tblTessFileAttribute"
            + " WHERE tfa_fileversion_id = tf_fileversion_id"
            + " AND tfa_file_lastupdated = tf_file_lastupdated"
            + " AND tfa_fileversion_lastupdated = tf_fileversion_lastupdated)";

    private static final String DELETE_FILE_BY_LOCAL_ID_SQL = "DELETE FROM tblTessFile WHERE tf_local_pk = ?";

    private static final String COUNT_FILES_OF_CONTENT_SQL = "SELECT COUNT(*) FROM tblTessFile WHERE tf_contentinfo_id = ?";

    private static final String INSERT_FILE_PROPERTY_SQL = "INSERT INTO tblTessFileProperty("
            + "tfp_tf_local_fk, tfp_categoryname, tfp_propertyvalue) VALUES (?,?,?)";

    private static final String SELECT_FILE_PROPERTIES_SQL = "SELECT tfp_categoryname, tfp_propertyvalue"
            + " FROM tblTessFileProperty WHERE tfp_tf_local_fk = ? ORDER BY tfp_local_pk";

    private static final LocalDbFacadeImpl INSTANCE = new LocalDbFacadeImpl();

    /** The connection to the extended database, null while it is not started. */
    private Connection aConnection;

    /**
     * Hidden constructor, use {@link #getInstance()}.
     */
    private LocalDbFacadeImpl() {
    }

    /**
     * @return the one instance of the extended local database.
     */
    public static LocalDbFacadeImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the extended local database: opens it and creates its tables where they are missing
     * or of another version. Does nothing if it is started already.
     *
     * @param pConfig - the configuration of the extended database.
     * @param pMonitor - the monitor.
     * @param pAppNotification - the notification to display error messages, may be null.
     * @throws EmmaException if the database could not be started.
     */
    public synchronized void startLocalDb(TessLocalDbConfig pConfig, ProgressMonitor pMonitor,
            AppNotification pAppNotification) throws EmmaException {
        if (aConnection != null) {
            return;
        }
        pMonitor.setTaskName(LocalDbMessages.InitLocalDbMethod_InitLocalDB);
        try {
            String vUrl;
            if (pConfig.inMemoryOnly()) {
                vUrl = LocalDb.DB_CONNECTION_PREFIX + DB_IN_MEMORY + pConfig.getLocalDbName();
            } else {
                // The path ends with a separator, so the name is appended directly.
                String vDbPath = pConfig.getDbPathForCurrentUser();
                boolean vFolderCreated = new File(vDbPath).mkdirs();
                aLogger.debug("Created extended database folder:" + vFolderCreated);
                vUrl = LocalDb.DB_CONNECTION_PREFIX + vDbPath + pConfig.getLocalDbName();
            }
            Class.forName(LocalDb.DB_DRIVER);
            aLogger.debug("extended database url:'" + vUrl + "'");
            Connection vConnection = DriverManager.getConnection(vUrl, DB_USERNAME, DB_PASSWD);
            try {
                checkTables(vConnection, pConfig, pAppNotification);
            } catch (SQLException e) {
                vConnection.close();
                throw e;
            }
            aConnection = vConnection;
            aLogger.debug("Done initiating extended localdb");
        } catch (SQLException e) {
            String vLocalDbError = LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_SETTING_UP_LOCAL_DB;
            String vDebugMsg = "An error occured while setting up the extended local db";
            String vMessage = e.getMessage();
            if (vMessage != null && vMessage.indexOf(HSQL_DB_ALREADY_IN_USE) > -1) {
                vLocalDbError = LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_DB_ALREADY_OPEN;
                vDebugMsg = "The extended local database is already open by another process.";
            }
            Status vStatus = new Status(IStatus.ERROR, BUNDLE_ID, vDebugMsg, e);
            throw new EmmaException(vStatus, vLocalDbError);
        } catch (ClassNotFoundException e) {
            Status vStatus = new Status(IStatus.ERROR, BUNDLE_ID,
                    "An error occured while setting up probably a missing library", e);
            throw new EmmaException(vStatus, LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_MISSING_LIBRARIES);
        }
    }

    /**
     * Stops the extended local database, if started.
     *
     * @throws EmmaException if the database shutdown failed.
     */
    public synchronized void stopLocalDb() throws EmmaException {
        if (aConnection == null) {
            return;
        }
        try {
            // SHUTDOWN makes HSQLDB write and close its files before the connection closes.
            try (Statement vStatement = aConnection.createStatement()) {
                vStatement.execute("SHUTDOWN");
            }
            aConnection.close();
        } catch (SQLException e) {
            Status vStatus = new Status(IStatus.ERROR, BUNDLE_ID, "Failed_shutdown_db", e);
            throw new EmmaException(vStatus, "");
        } finally {
            aConnection = null;
        }
    }

    @Override
    public synchronized ServiceVO getService(LegacyServiceId pServiceId) throws SQLException {
        Connection vCon = getConnection();
        ServiceVO vService = new ServiceVO(pServiceId);
        ConfigurationVO vConfiguration = new ConfigurationVO();
        try (PreparedStatement vStmt = vCon.prepareStatement(SELECT_SERVICE_SQL)) {
            vStmt.setLong(1, pServiceId.getScriptId());
            vStmt.setLong(2, pServiceId.getDomainId());
            try (ResultSet vRs = vStmt.executeQuery()) {
                if (!vRs.next()) {
                    return null;
                }
                int vCol = 1;
                vService.setLocalId(vRs.getInt(vCol++));
                vService.setName(vRs.getString(vCol++));
                vService.setDescription(vRs.getString(vCol++));
                vService.setDomainName(vRs.getString(vCol++));
                vService.setServiceType(EnumSerializer.deSerialize(ServiceType.class, vRs.getString(vCol++)));
                vService.setCode(vRs.getString(vCol++));
                vConfiguration.setId(vRs.getLong(vCol++));
                vService.setPidfId(vRs.getLong(vCol++));
                vService.setOnlineOnly(vRs.getBoolean(vCol++));
                vService.setTestVersion(vRs.getBoolean(vCol++));
                vService.setLastModifiedDate(vRs.getLong(vCol++));
                vService.setSynchronizationTime(vRs.getLong(vCol++));
            }
        }
        int vLocalPk = (int) vService.getLocalId();
        vService.setDataIdentifiers(getIdentifiers(vLocalPk));
        vConfiguration.setAttributes(getAttributes(vLocalPk));
        vService.setConfiguration(vConfiguration);
        return vService;
    }

    @Override
    public synchronized void insertService(ServiceVO pService) throws SQLException {
        Connection vCon = getConnection();
        LegacyServiceId vServiceId = pService.getServiceId();
        ConfigurationVO vConfiguration = pService.getConfiguration();
        int vLocalPk;
        vCon.setAutoCommit(false);
        boolean vCommitted = false;
        try {
            // A service stored before under the same id is replaced, its rows go with it.
            deleteService(vCon, vServiceId);
            try (PreparedStatement vStmt = vCon.prepareStatement(INSERT_SERVICE_SQL)) {
                int vCol = 1;
                vStmt.setLong(vCol++, vServiceId.getScriptId());
                vStmt.setLong(vCol++, vServiceId.getDomainId());
                vStmt.setString(vCol++, pService.getName());
                vStmt.setString(vCol++, pService.getDescription());
                vStmt.setString(vCol++, pService.getDomainName());
                vStmt.setString(vCol++, EnumSerializer.serialize(pService.getServiceType()));
                vStmt.setString(vCol++, pService.getCode());
                vStmt.setLong(vCol++, vConfiguration.getId());
                vStmt.setLong(vCol++, pService.getPidfId());
                vStmt.setBoolean(vCol++, pService.isOnlineOnly());
                vStmt.setBoolean(vCol++, pService.isTestVersion());
                vStmt.setLong(vCol++, pService.getLastModifiedDate());
                vStmt.setLong(vCol++, pService.getSynchronizationTime());
                vStmt.execute();
            }
            vLocalPk = getLastInsertedId(vCon);
            insertIdentifiers(vCon, vLocalPk, pService.getDataIdentifiers());
            insertAttributes(vCon, vLocalPk, vConfiguration.getAttributes());
            vCon.commit();
            vCommitted = true;
        } finally {
            endTransaction(vCon, vCommitted);
        }
        pService.setLocalId(vLocalPk);
    }

    @Override
    public synchronized void deleteService(LegacyServiceId pServiceId) throws SQLException {
        deleteService(getConnection(), pServiceId);
    }

    @Override
    public synchronized void deleteServiceByLocalId(long pLocalId) throws SQLException {
        try (PreparedStatement vStmt = getConnection().prepareStatement(DELETE_SERVICE_BY_LOCAL_ID_SQL)) {
            vStmt.setLong(1, pLocalId);
            vStmt.execute();
        }
    }

    @Override
    public synchronized void insertFile(DataFile pFile, Long pChecksum, long pContentVerificationCode)
            throws SQLException {
        Connection vCon = getConnection();
        vCon.setAutoCommit(false);
        boolean vCommitted = false;
        try {
            // A file stored before with the same key (a content downloaded again) is replaced.
            try (PreparedStatement vStmt = vCon.prepareStatement(DELETE_FILE_SQL)) {
                vStmt.setLong(1, pFile.aFileVersionId);
                vStmt.setLong(2, pFile.aFileLastUpdated);
                vStmt.setLong(3, pFile.aFileVersionLastUpdated);
                vStmt.execute();
            }
            try (PreparedStatement vStmt = vCon.prepareStatement(INSERT_FILE_SQL)) {
                int vCol = 1;
                vStmt.setLong(vCol++, pFile.aFileId);
                vStmt.setLong(vCol++, pFile.aFileVersionId);
                vStmt.setString(vCol++, pFile.aFileVersionName);
                vStmt.setString(vCol++, pFile.aFileName);
                vStmt.setString(vCol++, pFile.aFileSecurityOptionTag);
                vStmt.setString(vCol++, pFile.aFileTypeTag);
                vStmt.setLong(vCol++, pFile.aFileContentInfoId);
                vStmt.setLong(vCol++, pFile.aFileContentLength);
                vStmt.setLong(vCol++, pFile.aFileLastUpdated);
                vStmt.setLong(vCol++, pFile.aFileVersionLastUpdated);
                vStmt.setString(vCol++, pFile.aFilePresentation);
                vStmt.setString(vCol++, pFile.aFileDescription);
                vStmt.setString(vCol++, pFile.aFileReleaseNotes);
                if (pChecksum != null) {
                    vStmt.setLong(vCol++, pChecksum.longValue());
                } else {
                    vStmt.setNull(vCol++, Types.BIGINT);
                }
                vStmt.setLong(vCol++, pContentVerificationCode);
                vStmt.execute();
            }
            int vLocalPk = getLastInsertedId(vCon);
            if (pFile.aFileProperties != null) {
                for (DataFileProperty vProperty : pFile.aFileProperties) {
                    try (PreparedStatement vStmt = vCon.prepareStatement(INSERT_FILE_PROPERTY_SQL)) {
                        vStmt.setInt(1, vLocalPk);
                        vStmt.setString(2, vProperty.aFilePropertyCategoryName);
                        vStmt.setString(3, vProperty.aFilePropertyValue);
                        vStmt.execute();
                    }
                }
            }
            vCon.commit();
            vCommitted = true;
        } finally {
            endTransaction(vCon, vCommitted);
        }
    }

    @Override
    public synchronized DataFile getFile(DataFileSynch pFileSynch) throws SQLException {
        Connection vCon = getConnection();
        DataFile vFile;
        int vLocalPk;
        try (PreparedStatement vStmt = vCon.prepareStatement(SELECT_FILE_SQL)) {
            setFileKey(vStmt, pFileSynch);
            try (ResultSet vRs = vStmt.executeQuery()) {
                if (!vRs.next()) {
                    return null;
                }
                vLocalPk = vRs.getInt(1);
                vFile = readFile(vRs);
            }
        }
        vFile.aFileProperties = getFileProperties(vLocalPk);
        return vFile;
    }

    @Override
    public synchronized long getFileContentVerificationCode(DataFileSynch pFileSynch) throws SQLException {
        try (PreparedStatement vStmt = getConnection().prepareStatement(SELECT_VERIFICATION_CODE_SQL)) {
            setFileKey(vStmt, pFileSynch);
            try (ResultSet vRs = vStmt.executeQuery()) {
                if (!vRs.next()) {
                    throw new SQLException("File not in the extended local database: version "
                            + pFileSynch.aFileVersionId + ", content " + pFileSynch.aFileContentInfoId);
                }
                return vRs.getLong(1);
            }
        }
    }

    @Override
    public synchronized List<DataFile> getFilesUsedByLocalService(LegacyServiceId pServiceId) throws SQLException {
        Connection vCon = getConnection();
        List<DataFile> vFiles = new ArrayList<DataFile>();
        List<Integer> vLocalPks = new ArrayList<Integer>();
        try (PreparedStatement vStmt = vCon.prepareStatement(SELECT_FILES_OF_SERVICE_SQL)) {
            vStmt.setLong(1, pServiceId.getScriptId());
            vStmt.setLong(2, pServiceId.getDomainId());
            try (ResultSet vRs = vStmt.executeQuery()) {
                while (vRs.next()) {
                    vLocalPks.add(vRs.getInt(1));
                    vFiles.add(readFile(vRs));
                }
            }
        }
        for (int i = 0; i < vFiles.size(); i++) {
            vFiles.get(i).aFileProperties = getFileProperties(vLocalPks.get(i));
        }
        return vFiles;
    }

    @Override
    public synchronized List<FileContentId> deleteUnreferencedFiles() throws SQLException {
        Connection vCon = getConnection();
        List<Integer> vLocalPks = new ArrayList<Integer>();
        Set<Long> vContentIds = new LinkedHashSet<Long>();
        List<FileContentId> vUnusedContents = new ArrayList<FileContentId>();
        vCon.setAutoCommit(false);
        boolean vCommitted = false;
        try {
            try (PreparedStatement vStmt = vCon.prepareStatement(SELECT_UNREFERENCED_FILES_SQL);
                    ResultSet vRs = vStmt.executeQuery()) {
                while (vRs.next()) {
                    vLocalPks.add(vRs.getInt(1));
                    vContentIds.add(vRs.getLong(2));
                }
            }
            for (Integer vLocalPk : vLocalPks) {
                try (PreparedStatement vStmt = vCon.prepareStatement(DELETE_FILE_BY_LOCAL_ID_SQL)) {
                    vStmt.setInt(1, vLocalPk);
                    vStmt.execute();
                }
            }
            // Files with the same content share one blob; it is unused only when no file is left
            // that has the content.
            for (Long vContentId : vContentIds) {
                try (PreparedStatement vStmt = vCon.prepareStatement(COUNT_FILES_OF_CONTENT_SQL)) {
                    vStmt.setLong(1, vContentId);
                    try (ResultSet vRs = vStmt.executeQuery()) {
                        if (vRs.next() && vRs.getInt(1) == 0) {
                            vUnusedContents.add(new FileContentId(vContentId));
                        }
                    }
                }
            }
            vCon.commit();
            vCommitted = true;
        } finally {
            endTransaction(vCon, vCommitted);
        }
        aLogger.debug("Deleted " + vLocalPks.size() + " unreferenced files from the extended local db.");
        return vUnusedContents;
    }

    /**
     * @return the connection to the extended database.
     * @throws SQLException if the extended database is not started.
     */
    private Connection getConnection() throws SQLException {
        if (aConnection == null) {
            throw new SQLException("The extended local database is not started");
        }
        return aConnection;
    }

    /**
     * Creates the tables anew when the stored version is not the version of this code or a table
     * is missing, and stores the version.
     */
    private static void checkTables(Connection pConnection, TessLocalDbConfig pConfig,
            AppNotification pAppNotification) throws SQLException {
        int vVersion = pConfig.getVersion();
        if (vVersion == TESS_DB_VERSION && hasAllTables(pConnection)) {
            return;
        }
        if (vVersion != TESS_DB_VERSION && vVersion != LocalDbConfigurator.UNKNOWN_LOCAL_DB_VERSION) {
            // There is no upgrade path between versions; the database is reset as the main
            // database is when its update fails.
            aLogger.warn(LocalDBErrorCodes.EC_B4_030, "Cannot upgrade extended local database from version "
                    + vVersion + " to " + TESS_DB_VERSION + ", resetting it");
            if (pAppNotification != null) {
                pAppNotification.displayError(LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_UPDATING_LOCAL_DB);
            }
        }
        aLogger.info("Creating the tables of the extended local database, version " + TESS_DB_VERSION);
        try (Statement vStatement = pConnection.createStatement()) {
            for (String vTable : TABLE_NAMES) {
                vStatement.executeUpdate("DROP TABLE " + vTable + " IF EXISTS;");
            }
            for (String vSql : CREATE_TABLE_STATEMENTS) {
                vStatement.executeUpdate(vSql);
            }
        }
        pConfig.setVersion(TESS_DB_VERSION);
    }

    private static boolean hasAllTables(Connection pConnection) throws SQLException {
        for (String vTable : TABLE_NAMES) {
            // Unquoted names are stored upper-cased by HSQLDB.
            try (ResultSet vRs = pConnection.getMetaData().getTables(null, null,
                    vTable.toUpperCase(Locale.ENGLISH), new String[] {"TABLE"})) {
                if (!vRs.next()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Ends a transaction started with setAutoCommit(false): rolls it back if it was not
     * committed, then returns to auto commit.
     */
    private static void endTransaction(Connection pCon, boolean pCommitted) throws SQLException {
        if (!pCommitted) {
            try {
                pCon.rollback();
            } catch (SQLException e) {
                aLogger.info("Failed to roll back extended local db transaction: " + e.getMessage());
            }
        }
        pCon.setAutoCommit(true);
    }

    /**
     * Gets the identity value of the last insert on the connection.
     */
    private static int getLastInsertedId(Connection pCon) throws SQLException {
        try (Statement vStmt = pCon.createStatement(); ResultSet vRs = vStmt.executeQuery("CALL IDENTITY()")) {
            if (!vRs.next()) {
                throw new SQLException("No identity value after insert");
            }
            return vRs.getInt(1);
        }
    }

    private static void deleteService(Connection pCon, LegacyServiceId pServiceId) throws SQLException {
        try (PreparedStatement vStmt = pCon.prepareStatement(DELETE_SERVICE_SQL)) {
            vStmt.setLong(1, pServiceId.getScriptId());
            vStmt.setLong(2, pServiceId.getDomainId());
            vStmt.execute();
        }
    }

    private static void insertIdentifiers(Connection pCon, int pServicePk, DataIdentifier[] pIdentifiers)
            throws SQLException {
        if (pIdentifiers == null) {
            return;
        }
        for (DataIdentifier vIdentifier : pIdentifiers) {
            try (PreparedStatement vStmt = pCon.prepareStatement(INSERT_IDENTIFIER_SQL)) {
                vStmt.setInt(1, pServicePk);
                vStmt.setString(2, vIdentifier.aIdentifierCategory);
                vStmt.setString(3, vIdentifier.aIdentifierValue);
                vStmt.setString(4, vIdentifier.aClientDescription);
                vStmt.execute();
            }
        }
    }

    private DataIdentifier[] getIdentifiers(int pServicePk) throws SQLException {
        List<DataIdentifier> vIdentifiers = new ArrayList<DataIdentifier>();
        try (PreparedStatement vStmt = getConnection().prepareStatement(SELECT_IDENTIFIERS_SQL)) {
            vStmt.setInt(1, pServicePk);
            try (ResultSet vRs = vStmt.executeQuery()) {
                while (vRs.next()) {
                    vIdentifiers.add(new DataIdentifier(vRs.getString(1), vRs.getString(2), vRs.getString(3)));
                }
            }
        }
        return vIdentifiers.toArray(new DataIdentifier[vIdentifiers.size()]);
    }

    /**
     * Stores the attributes of a configuration: the file attributes by their file's synchronization
     * data, the others as the serialized attribute.
     */
    private static void insertAttributes(Connection pCon, int pServicePk,
            Map<String, DataConfigurationAttribute> pAttributes) throws SQLException {
        for (Map.Entry<String, DataConfigurationAttribute> vEntry : pAttributes.entrySet()) {
            Object vValue = vEntry.getValue().getAttributeValue();
            if (vValue instanceof DataFileSynch) {
                DataFileSynch vFile = (DataFileSynch) vValue;
                try (PreparedStatement vStmt = pCon.prepareStatement(INSERT_FILE_ATTRIBUTE_SQL)) {
                    int vCol = 1;
                    vStmt.setInt(vCol++, pServicePk);
                    vStmt.setString(vCol++, vEntry.getKey());
                    vStmt.setLong(vCol++, vFile.aFileId);
                    vStmt.setLong(vCol++, vFile.aFileVersionId);
                    vStmt.setLong(vCol++, vFile.aFileLastUpdated);
                    vStmt.setLong(vCol++, vFile.aFileVersionLastUpdated);
                    vStmt.setLong(vCol++, vFile.aFileContentInfoId);
                    vStmt.setLong(vCol++, vFile.aFileContentLength);
                    vStmt.setInt(vCol++, vFile.aFileReleaseStatus);
                    vStmt.execute();
                }
            } else {
                try (PreparedStatement vStmt = pCon.prepareStatement(INSERT_ATTRIBUTE_SQL)) {
                    vStmt.setInt(1, pServicePk);
                    vStmt.setString(2, vEntry.getKey());
                    vStmt.setString(3, serializeAttribute(vEntry.getValue()));
                    vStmt.execute();
                }
            }
        }
    }

    /**
     * Reads the attributes of a configuration: the serialized ones first, then the file
     * attributes, each in the order they were stored.
     */
    private Map<String, DataConfigurationAttribute> getAttributes(int pServicePk) throws SQLException {
        Map<String, DataConfigurationAttribute> vAttributes = new LinkedHashMap<String, DataConfigurationAttribute>();
        try (PreparedStatement vStmt = getConnection().prepareStatement(SELECT_ATTRIBUTES_SQL)) {
            vStmt.setInt(1, pServicePk);
            try (ResultSet vRs = vStmt.executeQuery()) {
                while (vRs.next()) {
                    vAttributes.put(vRs.getString(1), deserializeAttribute(vRs.getString(2)));
                }
            }
        }
        try (PreparedStatement vStmt = getConnection().prepareStatement(SELECT_FILE_ATTRIBUTES_SQL)) {
            vStmt.setInt(1, pServicePk);
            try (ResultSet vRs = vStmt.executeQuery()) {
                while (vRs.next()) {
                    int vCol = 1;
                    String vName = vRs.getString(vCol++);
                    DataFileSynch vFile = new DataFileSynch(vRs.getLong(vCol++), vRs.getLong(vCol++),
                            vRs.getLong(vCol++), vRs.getLong(vCol++), vRs.getLong(vCol++), vRs.getLong(vCol++),
                            vRs.getInt(vCol++));
                    vAttributes.put(vName, new DataFileAttribute(vFile));
                }
            }
        }
        return vAttributes;
    }

    private static String serializeAttribute(DataConfigurationAttribute pAttribute) throws SQLException {
        ByteArrayOutputStream vBytes = new ByteArrayOutputStream();
        try (ObjectOutputStream vOut = new ObjectOutputStream(vBytes)) {
            vOut.writeObject(pAttribute);
        } catch (IOException e) {
            throw new SQLException("Failed to serialize configuration attribute: " + e.getMessage(), e);
        }
        return Base64.encodeBytes(vBytes.toByteArray());
    }

    private static DataConfigurationAttribute deserializeAttribute(String pAttribute) throws SQLException {
        try (ObjectInputStream vIn = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(pAttribute)))) {
            return (DataConfigurationAttribute) vIn.readObject();
        } catch (IOException e) {
            throw new SQLException("Failed to read configuration attribute: " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new SQLException("Failed to read configuration attribute: " + e.getMessage(), e);
        }
    }

    private static void setFileKey(PreparedStatement pStmt, DataFileSynch pFileSynch) throws SQLException {
        pStmt.setLong(1, pFileSynch.aFileVersionId);
        pStmt.setLong(2, pFileSynch.aFileLastUpdated);
        pStmt.setLong(3, pFileSynch.aFileVersionLastUpdated);
    }

    /**
     * Reads a file from a row of {@link #FILE_COLUMNS}, without its properties.
     */
    private static DataFile readFile(ResultSet pRs) throws SQLException {
        int vCol = 2;
        return new DataFile(pRs.getLong(vCol++), // file id
                pRs.getLong(vCol++), // version id
                pRs.getString(vCol++), // version name
                pRs.getString(vCol++), // name
                pRs.getString(vCol++), // security option
                pRs.getString(vCol++), // type
                pRs.getLong(vCol++), // content info id
                pRs.getLong(vCol++), // content length
                pRs.getLong(vCol++), // file last updated
                pRs.getLong(vCol++), // version last updated
                pRs.getString(vCol++), // presentation
                pRs.getString(vCol++), // description
                pRs.getString(vCol++), // release notes
                null);
    }

    private DataFileProperty[] getFileProperties(int pFilePk) throws SQLException {
        List<DataFileProperty> vProperties = new ArrayList<DataFileProperty>();
        try (PreparedStatement vStmt = getConnection().prepareStatement(SELECT_FILE_PROPERTIES_SQL)) {
            vStmt.setInt(1, pFilePk);
            try (ResultSet vRs = vStmt.executeQuery()) {
                while (vRs.next()) {
                    vProperties.add(new DataFileProperty(vRs.getString(1), vRs.getString(2)));
                }
            }
        }
        return vProperties.toArray(new DataFileProperty[vProperties.size()]);
    }
}
