package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileProperty;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataPermission;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.localdb.crypto.StringCrypter;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacadeImpl;
import com.velnenor.cs.ma.fc.localdb.extension.db.TessLocalDbConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The local db [105]: the start-up (LocalPersistenceManager.start) opens the main local db with the key of the
 * local db, creates its tables and stores values encrypted; the extended db of the Tess services keeps the files
 * that are inserted, also after a restart.
 */
public class LocalDbControllerTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    private final ProgressMonitor aMonitor = EasyMock.niceMock(ProgressMonitor.class);

    @Test
    public void testMainDbCreatesTablesAndStoresEncryptedWithTheKey() throws Exception {
        byte[] vKey = "0123456789abcdef".getBytes("US-ASCII");
        String vPath = aTmp.getRoot() + File.separator + "db" + File.separator + "42" + File.separator;
        LocalDbConfigurator vConfig = new LocalDbConfigurator() {
            int vVersion = UNKNOWN_LOCAL_DB_VERSION;
            public void setVersion(int pVersion) { vVersion = pVersion; }
            public int getVersion() { return vVersion; }
            public String getDbPathForCurrentUser() { return vPath; }
            public String getDbPathForUser(long pUserId) { return vPath; }
            public String getLocalDbName() { return "local/ma3localdb"; }
            public File getBlobFolder() { return new File(vPath + "blob_fs"); }
        };
        LocalDbController.startLocalDb(vConfig, vKey, aMonitor, null);
        LocalDbPermission.insertPermission(new DataPermission("menuService", "execute"));
        Assert.assertEquals(LocalDbCreator.LOCAL_DATABASE_VERSION_COUNTER, vConfig.getVersion());
        LocalDbController.stopLocalDb();

        String vUrl = LocalDb.DB_CONNECTION_PREFIX + vPath + "local/ma3localdb";
        try (Connection vRaw = DriverManager.getConnection(vUrl, "sa", "");
                ResultSet vRs = vRaw.createStatement().executeQuery("SELECT UPAOE_ACTION_TAG FROM TBLUSERPERMISSIONACTIONONELEMENT")) {
            Assert.assertTrue(vRs.next());
            Assert.assertNotEquals("execute", vRs.getString(1));
            Assert.assertEquals("execute", new StringCrypter(vKey).decrypt(vRs.getString(1)));
            vRaw.createStatement().execute("SHUTDOWN");
        }
        // A restart with the same key finds the stored tables and reads the values back.
        LocalDbController.startLocalDb(vConfig, vKey, aMonitor, null);
        try {
            Assert.assertEquals("execute", LocalDbPermission.getAllPermissions()[0].getActionTag());
        } finally {
            LocalDbController.stopLocalDb();
        }
    }

    @Test
    public void testExtendedDbKeepsInsertedFileOverRestart() throws Exception {
        String vPath = aTmp.getRoot() + File.separator + "extendedlocal" + File.separator;
        TessLocalDbConfig vConfig = new TessLocalDbConfig() {
            int vVersion = LocalDbConfigurator.UNKNOWN_LOCAL_DB_VERSION;
            public String getDbPathForCurrentUser() { return vPath; }
            public int getVersion() { return vVersion; }
            public void setVersion(int pVersion) { vVersion = pVersion; }
            public String getLocalDbName() { return "ma3localdb"; }
            public boolean inMemoryOnly() { return false; }
        };
        LocalDbFacadeImpl vDb = LocalDbFacadeImpl.getInstance();
        vDb.startLocalDb(vConfig, aMonitor, null);
        try {
            vDb.insertFile(new DataFile(7, 70, "v1", "loader.sin", "SEC", "LOADER", 700, 1234, 1000L, 2000L,
                    "Loader", "desc", "notes", new DataFileProperty[] {new DataFileProperty("Platform", "S1")}),
                    99L, 555L);
            vDb.stopLocalDb();
            vDb.startLocalDb(vConfig, aMonitor, null);
            DataFileSynch vKey = new DataFileSynch(7, 70, 1000L, 2000L, 700, 1234, 0);
            DataFile vRead = vDb.getFile(vKey);
            Assert.assertEquals("loader.sin", vRead.aFileName);
            Assert.assertEquals(700, vRead.aFileContentInfoId);
            Assert.assertEquals("S1", vRead.aFileProperties[0].aFilePropertyValue);
            Assert.assertEquals(555L, vDb.getFileContentVerificationCode(vKey));
        } finally {
            vDb.stopLocalDb();
        }
    }
}
