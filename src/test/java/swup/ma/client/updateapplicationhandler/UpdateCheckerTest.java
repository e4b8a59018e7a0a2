package swup.ma.client.updateapplicationhandler;

import com.velnenor.cs.ma.client.core.osgi.ServicesFramework;
import com.velnenor.swup.communication.manager.EssStandInRule;

import ess.EssServer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Optional;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

/**
 * Guards the application update: the check behind the manual, start-up and periodic update runs reads the
 * release that the application update server offers (the ESS stand-in, on a copy of its data folder) through the
 * ManifestService [185] and UpdateApplicationProtocolService [188], and reports an update only when the release's
 * version differs from the client's; the update itself takes the release's files only when its manifest is signed
 * with the key whose public half the client ships [166]. The program's bundles run in Equinox with the build's
 * configuration (all but level 10, the client and its UI).
 */
public class UpdateCheckerTest {

    @ClassRule
    public static TemporaryFolder sTemp = new TemporaryFolder();

    private static EssServer sServer;
    private static Path sRelease;
    private static Path sApplicationFolder;
    private static BundleContext sContext;
    private static Object sService;

    @BeforeClass
    public static void startClient() throws Exception {
        sServer = EssStandInRule.startOnCopy(sTemp.getRoot().toPath());
        sRelease = sTemp.getRoot().toPath().resolve("data/application-update/emma/update-application/windows");
        sApplicationFolder = sTemp.newFolder("client").toPath();
        // The settings folder that the installer leaves, where the client keeps the manifest of its release.
        Files.createDirectory(sApplicationFolder.resolve("settings"));
        // The updates are downloaded but not applied: applying starts a Windows installer.
        sContext = ServicesFramework.start(sApplicationFolder.toFile(), "application.update/url=http://127.0.0.1:"
            + sServer.getPort() + "/application-update\napplication.update/apply=false\n");
        // All references: the bundles' API classes are not the test's copies of them.
        sService = sContext.getService(sContext.getAllServiceReferences(
            "com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService", null)[0]);
        ClassLoader vLoader = sService.getClass().getClassLoader();
        // As the core's start-up (CoreStarterImpl) joins it, for the client of the version that the stand-in's
        // release names.
        sService.getClass().getInterfaces()[0].getMethod("setClientInfo",
            vLoader.loadClass("com.velnenor.cs.ma.client.api.client.ClientInfo"),
            vLoader.loadClass("com.velnenor.cs.generic.filedownload.FileDownloaderFactory")).invoke(sService,
            ServicesFramework.createClientInfo(vLoader, "1.0.0"),
            vLoader.loadClass("com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory")
                .getConstructor().newInstance());
    }

    @AfterClass
    public static void stopClient() throws Exception {
        ServicesFramework.stop(sContext);
        sServer.stop();
    }

    @Test
    public void testANewerReleaseIsAnUpdateAndTheSameVersionIsNot() throws Exception {
        offer("1.0.0", "");
        Assert.assertEquals("NO_UPDATE", check());

        offer("1.0.1", "Update.exe");
        Assert.assertEquals("UPDATE_AVAILABLE", check());
    }

    @Test
    public void testAReleaseSignedWithAnotherKeyIsRefused() throws Exception {
        offer("1.0.1", "Update.exe");
        Path vKey = sTemp.getRoot().toPath().resolve("data/update-signing-key.pem");
        Files.copy(Paths.get("stubs/ess/data/update-signing-key.pem"), vKey, StandardCopyOption.REPLACE_EXISTING);
        Path vDownloaded = sApplicationFolder.resolve("updates/Update.exe");
        Files.deleteIfExists(vDownloaded);
        Assert.assertFalse(update());
        Assert.assertArrayEquals(Files.readAllBytes(sRelease.resolve("Update.exe")), Files.readAllBytes(vDownloaded));

        Files.delete(vDownloaded);
        KeyPairGenerator vGenerator = KeyPairGenerator.getInstance("RSA");
        vGenerator.initialize(2048);
        Files.write(vKey, ("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(
            vGenerator.generateKeyPair().getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n")
            .getBytes(StandardCharsets.US_ASCII));
        try {
            update();
            Assert.fail("A manifest signed with another key was taken");
        } catch (IOException pEx) {
            Assert.assertTrue(pEx.getMessage(), pEx.getMessage().contains("Could not verify SHA-256 signature"));
        }
        Assert.assertFalse(Files.exists(vDownloaded));
    }

    private static void offer(String pVersion, String pFiles) throws IOException {
        Files.write(sRelease.resolve("release.properties"), ("version=" + pVersion + "\nfiles=" + pFiles + "\n")
            .getBytes(StandardCharsets.ISO_8859_1));
    }

    private static Object getUpdater() throws Exception {
        return ((Optional<?>) sService.getClass().getInterfaces()[0].getMethod("getApplicationUpdater")
            .invoke(sService)).get();
    }

    private static String check() throws Exception {
        Object vUpdater = getUpdater();
        return vUpdater.getClass().getInterfaces()[0].getMethod("checkForNewVersion", String[].class)
            .invoke(vUpdater, (Object) new String[0]).toString();
    }

    /**
     * Runs the update as the start-up update does, without a user to answer.
     */
    private static boolean update() throws Exception {
        Object vUpdater = getUpdater();
        ClassLoader vLoader = vUpdater.getClass().getClassLoader();
        Class<?> vController = vLoader.loadClass(
            "com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController");
        Class<?> vMonitor = vLoader.loadClass("com.velnenor.cs.generic.progress.ProgressMonitor");
        Method vUpdate = vUpdater.getClass().getInterfaces()[0].getMethod("update", vController, vMonitor,
            String.class);
        try {
            return (Boolean) vUpdate.invoke(vUpdater, Proxy.newProxyInstance(vLoader, new Class<?>[] {vController},
                (pProxy, pMethod, pArgs) -> null), vLoader.loadClass("com.velnenor.cs.generic.progress.NullProgressMonitor")
                .getConstructor().newInstance(), "Updating");
        } catch (InvocationTargetException pEx) {
            throw (Exception) pEx.getCause();
        }
    }
}
