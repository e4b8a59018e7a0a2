package com.velnenor.swup.ecs.tracking.impl;

import com.velnenor.cs.ma.client.core.osgi.ServicesFramework;
import com.velnenor.swup.communication.manager.EssStandInRule;

import ess.EssServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

/**
 * Guards the statistics and tracking: the tracking of a device session that the client hands to the tracking
 * service [159] at the session's end is stored, then posted to the tracking server that the preferences name (the
 * ESS stand-in, on a copy of its data folder), which keeps it. The service is configured when a user logs in. The
 * program's bundles run in Equinox with the build's configuration (all but level 10, the client and its UI).
 */
public class TrackingServiceTest {

    @Rule
    public TemporaryFolder aTemp = new TemporaryFolder();

    @Test
    public void testASessionsTrackingIsPostedToTheTrackingServer() throws Exception {
        EssServer vServer = EssStandInRule.startOnCopy(aTemp.getRoot().toPath());
        BundleContext vContext = ServicesFramework.start(aTemp.newFolder("client"), "ess.tracking/scheme=http\n"
            + "ess.tracking/host=127.0.0.1\ness.tracking/port=" + vServer.getPort() + "\n");
        try {
            // All references: the bundles' API classes are not the test's copies of them.
            Object vTracking = vContext.getService(vContext.getAllServiceReferences(
                "com.velnenor.swup.ecs.tracking.api.TrackingService", null)[0]);
            Object vEvents = vContext.getService(vContext.getAllServiceReferences(
                "com.velnenor.cs.ma.client.eventservice.api.EventService", null)[0]);
            ClassLoader vLoader = vTracking.getClass().getClassLoader();
            Class<?> vLogin = vLoader.loadClass("com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent");
            vEvents.getClass().getMethod("postEvent", vLoader.loadClass(
                "com.velnenor.cs.ma.client.eventservice.api.Event")).invoke(vEvents, vLogin.getConstructors()[0]
                .newInstance("operator", aTemp.newFolder("operator").getPath(),
                ServicesFramework.createClientInfo(vLoader, "1.0.0")));
            for (int vI = 0; vI < 100 && !(Boolean) vTracking.getClass().getMethod("checkConfig").invoke(vTracking);
                vI++) {
                Thread.sleep(100);
            }

            Class<?> vRepresentation = vLoader.loadClass("com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation");
            Object vData = vRepresentation.getConstructor().newInstance();
            Object vSession = vRepresentation.getMethod("getConnectedDeviceTracking").invoke(vData);
            vSession.getClass().getMethod("setSessionId", String.class).invoke(vSession, "session-of-the-test");
            // From a thread of the client, whose context class loader (Equinox's context finder) loads through the
            // calling bundle: the tracking is marshalled with the JAXB runtime that the bundles see.
            ClassLoader vTestLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(vLoader);
            try {
                vTracking.getClass().getMethod("sendTrackingData", vRepresentation).invoke(vTracking, vData);
            } finally {
                Thread.currentThread().setContextClassLoader(vTestLoader);
            }

            Path vReceived = aTemp.getRoot().toPath().resolve("data/received/esstracking");
            String vKept = null;
            for (int vI = 0; vI < 100 && vKept == null; vI++) {
                Thread.sleep(100);
                vKept = read(vReceived);
            }
            Assert.assertNotNull("Nothing reached the tracking server", vKept);
            Assert.assertTrue(vKept, vKept.contains("<sessionid>session-of-the-test</sessionid>"));
        } finally {
            ServicesFramework.stop(vContext);
            vServer.stop();
        }
    }

    /**
     * @return the first tracking that the folder keeps, or null while it keeps none
     */
    private static String read(Path pFolder) throws Exception {
        if (!Files.isDirectory(pFolder)) {
            return null;
        }
        try (Stream<Path> vFiles = Files.list(pFolder)) {
            File vFile = vFiles.map(Path::toFile).filter(pFile -> pFile.getName().endsWith(".xml")).findFirst()
                .orElse(null);
            return vFile == null ? null : new String(Files.readAllBytes(vFile.toPath()), StandardCharsets.UTF_8);
        }
    }
}
