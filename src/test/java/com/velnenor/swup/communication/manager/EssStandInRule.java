package com.velnenor.swup.communication.manager;

import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.util.ClassBundleHelper;
import com.velnenor.swup.communication.manager.impl.CommunicationManagerImpl;
import com.velnenor.swup.communication.manager.internal.CommunicationPreferences;
import com.velnenor.swup.ecs.communication.impl.ESSFacadeProviderImpl;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;

import ess.EssServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.easymock.EasyMock;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Starts the ESS stand-in of stubs/ess on a copy of its data folder and gives the client's
 * communication manager, as its Activator builds it, with the preferences pointing at the stand-in.
 * The OSGi services that the manager, the facade and the HTTP client look up through their bundles
 * (preferences, events, security, proxy credentials, and the manager itself) come from one bundle
 * that ClassBundleHelper names for every class.
 */
public class EssStandInRule extends TemporaryFolder {

    private final Map<String, Object> aServices = new HashMap<>();
    private EssServer aServer;
    private CommunicationManager aManager;

    @Override
    protected void before() throws Throwable {
        super.before();
        aServer = startOnCopy(getRoot().toPath());

        Map<PreferenceKey<?>, Object> vPreferences = new HashMap<>();
        vPreferences.put(CommunicationPreferences.SCHEME, "http");
        vPreferences.put(CommunicationPreferences.HOST_KEY, "127.0.0.1");
        vPreferences.put(CommunicationPreferences.PORT_KEY, aServer.getPort());
        PreferenceStorage vStorage = EasyMock.niceMock(PreferenceStorage.class);
        EasyMock.expect(vStorage.getStringValue(EasyMock.anyObject())).andStubAnswer(
            () -> (String) preference(vPreferences));
        EasyMock.expect(vStorage.getIntegerValue(EasyMock.anyObject())).andStubAnswer(
            () -> (Integer) preference(vPreferences));
        EasyMock.expect(vStorage.getLongValue(EasyMock.anyObject())).andStubAnswer(
            () -> (Long) preference(vPreferences));
        EasyMock.expect(vStorage.getBooleanValue(EasyMock.anyObject())).andStubAnswer(
            () -> (Boolean) preference(vPreferences));

        BundleContext vContext = EasyMock.niceMock(BundleContext.class);
        Bundle vBundle = EasyMock.niceMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andStubReturn(vContext);
        Map<Object, String> vReferences = new HashMap<>();
        for (Class<?> vType : new Class<?>[] {PreferenceStorage.class, EventService.class, SecurityService.class,
            ProxyCredentialsProvider.class, CommunicationManager.class}) {
            ServiceReference<?> vReference = EasyMock.niceMock(ServiceReference.class);
            vReferences.put(vReference, vType.getName());
            EasyMock.expect(vContext.getServiceReference(vType.getName())).andStubReturn((ServiceReference) vReference);
            EasyMock.replay(vReference);
        }
        EasyMock.expect(vContext.getService(EasyMock.anyObject())).andStubAnswer(
            () -> aServices.get(vReferences.get(EasyMock.getCurrentArgument(0))));
        EventService vEvents = EasyMock.niceMock(EventService.class);
        SecurityService vSecurity = EasyMock.niceMock(SecurityService.class);
        ProxyCredentialsProvider vProxy = EasyMock.niceMock(ProxyCredentialsProvider.class);
        EasyMock.replay(vStorage, vContext, vBundle, vEvents, vSecurity, vProxy);
        aServices.put(PreferenceStorage.class.getName(), vStorage);
        aServices.put(EventService.class.getName(), vEvents);
        aServices.put(SecurityService.class.getName(), vSecurity);
        aServices.put(ProxyCredentialsProvider.class.getName(), vProxy);
        ClassBundleHelper.setBundle(vBundle);

        aManager = new CommunicationManagerImpl(new ESSFacadeProviderImpl(null));
        aServices.put(CommunicationManager.class.getName(), aManager);
    }

    /**
     * Starts the stand-in, on any free port, on a copy of its shipped data folder (without what an earlier run of it
     * received).
     *
     * @param pFolder an empty folder, which gets the copy as its "data" folder
     * @return the running stand-in
     */
    public static EssServer startOnCopy(Path pFolder) throws IOException {
        Path vData = pFolder.resolve("data");
        Path vShipped = Paths.get("stubs/ess/data");
        Path vReceived = vShipped.resolve("received");
        try (Stream<Path> vFiles = Files.walk(vShipped)) {
            for (Path vFile : (Iterable<Path>) vFiles.filter(pFile -> !pFile.startsWith(vReceived))::iterator) {
                Files.copy(vFile, vData.resolve(vShipped.relativize(vFile).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        EssServer vServer = new EssServer(vData, 0);
        vServer.start();
        return vServer;
    }

    private static Object preference(Map<PreferenceKey<?>, Object> pPreferences) {
        PreferenceKey<?> vKey = (PreferenceKey<?>) EasyMock.getCurrentArgument(0);
        return pPreferences.containsKey(vKey) ? pPreferences.get(vKey) : vKey.getDefault();
    }

    @Override
    protected void after() {
        aManager.shutdown();
        aServer.stop();
        ClassBundleHelper.setBundle(null);
        super.after();
    }

    /**
     * @return the communication manager, registered as the service that the client's callers find
     */
    public CommunicationManager getCommunicationManager() {
        return aManager;
    }
}
