package com.velnenor.cs.ma.fc.core.adapter.tampered;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.product.IMEI;
import com.velnenor.cs.ma.domain.product.MEID;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.core.validate.TamperedDeviceDetector;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.network.SimpleUrlCaller;
import com.velnenor.cs.network.URLConnectionProvider;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.BundleClassLoader;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.easymock.EasyMock;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Guards the tampered-device check of the identification: the detector that the core
 * services register asks the tampered device service (a server of the test on this machine) about the
 * device's TAC, model and software, and only its YES marks the device as tampered; a device that
 * can't be asked is untampered, and without an answer the status is unknown. The detector runs in
 * a class loader that stands for the adapter's bundle, so it finds the network preferences.
 */
public class TamperedDeviceDetectorTest {

    private HttpServer aServer;
    private String aAnswer;
    private final List<String> aQueries = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        aServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        aServer.createContext("/istampered", pExchange -> {
            aQueries.add(pExchange.getRequestURI().getQuery());
            byte[] vBody = aAnswer.getBytes(StandardCharsets.UTF_8);
            pExchange.sendResponseHeaders(200, vBody.length);
            try (OutputStream vOut = pExchange.getResponseBody()) {
                vOut.write(vBody);
            }
        });
        aServer.start();
    }

    @After
    public void stopService() {
        aServer.stop(0);
    }

    @Test
    public void testDeviceIsTamperedWhenTheServiceSaysYes() throws Exception {
        aAnswer = "YES";
        Assert.assertEquals(Boolean.TRUE, detector("/istampered").isTampered(device(new IMEI("35123456789012"))));
        Assert.assertEquals("[tac8=35123456&model=G8341&swid=1288-1234&swver=R2A&cdfid=1299-5678&cdfver=R1B]",
            aQueries.toString());
    }

    @Test
    public void testDeviceIsUntamperedUnlessTheServiceSaysYes() throws Exception {
        aAnswer = "NO";
        Assert.assertEquals(Boolean.FALSE, detector("/istampered").isTampered(device(new IMEI("35123456789012"))));
        aAnswer = "UNKNOWN DEVICE";
        Assert.assertEquals(Boolean.FALSE, detector("/istampered").isTampered(device(new IMEI("35123456789012"))));
        // A CDMA device is not checked at all.
        Assert.assertEquals(Boolean.FALSE, detector("/istampered").isTampered(device(new MEID("A1000012345678"))));
        Assert.assertEquals(2, aQueries.size());
    }

    @Test
    public void testStatusIsUnknownWithoutAnAnswer() throws Exception {
        Assert.assertNull(detector("/other").isTampered(device(new IMEI("35123456789012"))));
    }

    /** The detector as the core services make it, with its base URL set to the path on this machine. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private TamperedDeviceDetector detector(String pPath) throws Exception {
        PreferenceStorage vPrefs = EasyMock.niceMock(PreferenceStorage.class);
        EasyMock.expect(vPrefs.getStringValue(TamperedDevicePreferences.BASE_URL))
            .andStubReturn("http://127.0.0.1:" + aServer.getAddress().getPort() + pPath);
        ServiceReference vReference = EasyMock.niceMock(ServiceReference.class);
        BundleContext vContext = EasyMock.niceMock(BundleContext.class);
        EasyMock.expect(vContext.getServiceReference(PreferenceStorage.class.getName())).andStubReturn(vReference);
        EasyMock.expect(vContext.getService(vReference)).andStubReturn(vPrefs);
        Bundle vBundle = EasyMock.niceMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andStubReturn(vContext);
        EasyMock.replay(vPrefs, vReference, vContext, vBundle);
        return (TamperedDeviceDetector) new BundleClassLoader(TamperedDeviceDetectorImpl.class, vBundle,
            SimpleUrlCaller.class, URLConnectionProvider.class, PreferenceStorageProvider.class)
            .loadClass(TamperedDeviceDetectorImpl.class.getName()).getConstructor().newInstance();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DeviceUnitDescriptor device(DeviceID pId) {
        DeviceUnitDescriptor vDevice = EasyMock.niceMock(DeviceUnitDescriptor.class);
        EasyMock.expect((DeviceID) vDevice.getDeviceID()).andStubReturn(pId);
        EasyMock.expect(vDevice.getModelName()).andStubReturn(new ModelName("G8341"));
        EasyMock.expect(vDevice.getAppSoftware())
            .andStubReturn(new SoftwareComponent(SoftwareComponent.TYPE_APPSW, "1288-1234", "R2A"));
        EasyMock.expect(vDevice.getCdf())
            .andStubReturn(new SoftwareComponent(SoftwareComponent.TYPE_CDF, "1299-5678", "R1B"));
        EasyMock.replay(vDevice);
        return vDevice;
    }
}
