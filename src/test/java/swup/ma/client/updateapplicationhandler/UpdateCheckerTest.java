package swup.ma.client.updateapplicationhandler;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.cs.ma.client.core.osgi.ServicesFramework;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

/**
 * Guards job 16 (application update): the check behind the manual, start-up and periodic update runs reads the
 * server's manifest through the ManifestService [185] and UpdateApplicationProtocolService [188] and reports an
 * update only when the manifest's version differs from the client's. The program's bundles run in Equinox with the
 * build's configuration (all but level 10, the client and its UI); the manifest comes from a loopback HTTP server.
 */
public class UpdateCheckerTest {

    @Rule
    public TemporaryFolder vTemp = new TemporaryFolder();

    private volatile String vServedVersion;

    @Test
    public void testANewerManifestVersionIsAnUpdateAndTheSameVersionIsNot() throws Exception {
        AtomicInteger vRequests = new AtomicInteger();
        HttpServer vServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        vServer.createContext("/emma/update-application/windows/manifest.json", pExchange -> {
            vRequests.incrementAndGet();
            byte[] vBody = ("{\"updateApplication\":{\"name\":\"emma\",\"version\":\"" + vServedVersion
                + "\",\"manifestSha256Signature\":\"\",\"files\":[]}}").getBytes(StandardCharsets.UTF_8);
            pExchange.sendResponseHeaders(200, vBody.length);
            pExchange.getResponseBody().write(vBody);
            pExchange.close();
        });
        vServer.start();
        BundleContext vContext = ServicesFramework.start(vTemp.newFolder(), "application.update/url=http://"
            + vServer.getAddress().getHostString() + ":" + vServer.getAddress().getPort() + "\n");
        try {
            // All references: the bundles' API classes are not the test's copies of them.
            Object vService = vContext.getService(vContext.getAllServiceReferences(
                "com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService", null)[0]);
            ClassLoader vLoader = vService.getClass().getClassLoader();
            Class<?> vClientInfo = vLoader.loadClass("com.velnenor.cs.ma.client.api.client.ClientInfo");
            Class<?> vVersion = vLoader.loadClass("com.velnenor.cs.ma.client.api.client.ClientVersion");
            Class<?> vFunction = vLoader.loadClass("com.velnenor.cs.ma.client.api.client.OptionalFunction");
            Object vInfo = vClientInfo.getConstructors()[0].newInstance("cs.ma3.client.emma",
                vVersion.getConstructor(String.class).newInstance("1.2.3"), true, false, "Emma", "emma", "emma",
                "emma", null, null, null, Array.newInstance(vFunction, 0));
            Method vSetClientInfo = vService.getClass().getInterfaces()[0].getMethod("setClientInfo", vClientInfo,
                vLoader.loadClass("com.velnenor.cs.generic.filedownload.FileDownloaderFactory"));
            // As the core's start-up (CoreStarterImpl) joins it.
            vSetClientInfo.invoke(vService, vInfo, vLoader.loadClass(
                "com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory").getConstructor().newInstance());
            Method vGetUpdater = vSetClientInfo.getDeclaringClass().getMethod("getApplicationUpdater");
            Method vCheck = vLoader.loadClass("com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater")
                .getMethod("checkForNewVersion", String[].class);

            vServedVersion = "1.2.3";
            Object vUpdater = ((Optional<?>) vGetUpdater.invoke(vService)).get();
            Assert.assertEquals("NO_UPDATE", vCheck.invoke(vUpdater, (Object) new String[0]).toString());
            Assert.assertEquals(1, vRequests.get());

            vServedVersion = "1.2.4";
            vUpdater = ((Optional<?>) vGetUpdater.invoke(vService)).get();
            Assert.assertEquals("UPDATE_AVAILABLE", vCheck.invoke(vUpdater, (Object) new String[0]).toString());
            Assert.assertEquals(2, vRequests.get());
        } finally {
            ServicesFramework.stop(vContext);
            vServer.stop(0);
        }
    }
}
