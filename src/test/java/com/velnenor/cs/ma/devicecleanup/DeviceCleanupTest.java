package com.velnenor.cs.ma.devicecleanup;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.devicemanager.DeviceManagerHelper;
import com.velnenor.cs.devicemanager.api.DeviceInstanceMatch;
import com.velnenor.cs.devicemanager.api.DeviceManager;
import com.velnenor.cs.deviceremover.DeviceRemoverHelper;
import com.velnenor.cs.deviceremover.api.DeviceMatchList;
import com.velnenor.cs.deviceremover.api.DeviceRemover;
import com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit.DeviceUnitConfigurationImpl;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnitConfiguration;
import com.velnenor.cs.ma.fc.device.config.NetworkDeviceData;
import com.velnenor.cs.ma3.serviceclient.core.properties.CorePreferences;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.BundleClassLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Guards the device-instance clean-up: started as the core services start it, DeviceCleanup
 * reads its preferences, runs after a second and, when more stale devices than the limit are
 * counted, hands the device remover the devices of every device configuration registered by Vid
 * Pid and every registered network device. The classes that look their services up through their
 * own bundle run in a class loader that stands for a bundle whose context holds those services.
 */
public class DeviceCleanupTest {

    private static final int NETWORK_COUNT = 7;
    private static final int STANDARD_COUNT = 8;

    @Test
    public void testStartedCleanupRemovesTheConfiguredDevicesAboveTheLimit() throws Exception {
        CountDownLatch vRemoved = new CountDownLatch(1);
        DeviceRemover vRemover = EasyMock.mock(DeviceRemover.class);
        EasyMock.expect(vRemover.isAvailable()).andStubReturn(true);
        Capture<DeviceMatchList> vList = Capture.newInstance();
        vRemover.setDeviceMatchList(EasyMock.capture(vList));
        EasyMock.expect(vRemover.removeDevices()).andAnswer(() -> {
            vRemoved.countDown();
            return NETWORK_COUNT + STANDARD_COUNT;
        });
        PreferenceStorage vPrefs = EasyMock.niceMock(PreferenceStorage.class);
        EasyMock.expect(vPrefs.getBooleanValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_ENABLED)).andStubReturn(true);
        EasyMock.expect(vPrefs.getLongValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_INTERVAL)).andStubReturn(300000L);
        EasyMock.expect(vPrefs.getIntegerValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_LIMIT)).andStubReturn(12);
        EasyMock.replay(vRemover, vPrefs);

        Class<?> vCleanupClass = loadInBundle(vRemover, vPrefs).loadClass(DeviceCleanup.class.getName());
        Object vCleanup = vCleanupClass.getMethod("getInstance").invoke(null);
        vCleanupClass.getMethod("startDeviceCleanup").invoke(vCleanup);
        try {
            Assert.assertTrue("no removal", vRemoved.await(10, TimeUnit.SECONDS));
        } finally {
            Field vTask = vCleanupClass.getDeclaredField("aDeviceCleanupTimerTask");
            vTask.setAccessible(true);
            ((TimerTask) vTask.get(vCleanup)).cancel();
        }
        EasyMock.verify(vRemover);
        Assert.assertEquals("[1 Vid_0fce&Pid_adde, 1 Vid_0fce&Pid_b00b]",
            toString(vList.getValue().getStandardDeviceMatchList()));
        Assert.assertEquals("[0 USB Ethernet Emulation]", toString(vList.getValue().getNetworkDeviceMatchList()));
    }

    @Test
    public void testNothingIsRemovedWhenTheCountIsAtTheLimit() throws Exception {
        // Nothing scheduled: the limit is the minimum, 10, which the counts of 7 and 3 reach.
        DeviceRemover vRemover = EasyMock.mock(DeviceRemover.class);
        PreferenceStorage vPrefs = EasyMock.niceMock(PreferenceStorage.class);
        EasyMock.replay(vRemover, vPrefs);
        Class<?> vCleanupClass = loadInBundle(vRemover, vPrefs, 3)
            .loadClass(DeviceCleanup.class.getName());
        Object vCleanup = vCleanupClass.getMethod("getInstance").invoke(null);
        vCleanupClass.getMethod("processDevices").invoke(vCleanup);
        EasyMock.verify(vRemover);
    }

    @Test
    public void testValuesBelowTheMinimumAreRaisedWhenConfigured() throws Exception {
        PreferenceStorage vPrefs = EasyMock.mock(PreferenceStorage.class);
        vPrefs.saveLong(CorePreferences.DEVICE_INSTANCE_CLEANUP_INTERVAL, 300000L);
        vPrefs.saveInteger(CorePreferences.DEVICE_INSTANCE_CLEANUP_LIMIT, 10);
        // Clean-up is disabled, so the rescheduling after saving schedules nothing.
        EasyMock.expect(vPrefs.getBooleanValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_ENABLED)).andReturn(false);
        DeviceRemover vRemover = EasyMock.mock(DeviceRemover.class);
        EasyMock.replay(vPrefs, vRemover);
        ClassLoader vLoader = loadInBundle(vRemover, vPrefs);
        Class<?> vCleanupClass = vLoader.loadClass(DeviceCleanup.class.getName());
        DeviceUnitConfiguration vConfig = (DeviceUnitConfiguration) vLoader
            .loadClass(DeviceUnitConfigurationImpl.class.getName()).getConstructor(vCleanupClass)
            .newInstance(vCleanupClass.getMethod("getInstance").invoke(null));

        vConfig.configureDeviceCleanup(60000L, 3);
        EasyMock.verify(vPrefs, vRemover);
    }

    private static ClassLoader loadInBundle(DeviceRemover pRemover, PreferenceStorage pPrefs) throws Exception {
        return loadInBundle(pRemover, pPrefs, STANDARD_COUNT);
    }

    /**
     * A loader whose DeviceCleanup and the helpers it uses report a bundle that holds the services:
     * two device configurations registered by Vid Pid and one by type, a network device, a device
     * manager counting NETWORK_COUNT network and pStandardCount standard devices, the remover and
     * the preferences.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ClassLoader loadInBundle(DeviceRemover pRemover, PreferenceStorage pPrefs, int pStandardCount)
        throws Exception {
        BundleContext vContext = EasyMock.niceMock(BundleContext.class);
        ServiceReference[] vConfigs = {reference("VID_0FCE&PID_ADDE"), reference("VID_0FCE&PID_B00B"),
            reference(null)};
        EasyMock.expect(vContext.getServiceReferences(DeviceConfig.class.getName(), null)).andStubReturn(vConfigs);
        ServiceReference vNetwork = reference(null);
        EasyMock.expect(vContext.getServiceReferences(NetworkDeviceData.class.getName(), null))
            .andStubReturn(new ServiceReference[] {vNetwork});
        EasyMock.expect(vContext.getService(vNetwork)).andStubReturn(new NetworkDeviceData(0, "USB Ethernet Emulation"));
        DeviceManager vManager = EasyMock.niceMock(DeviceManager.class);
        EasyMock.expect(vManager.countDeviceInstances(EasyMock.anyObject(), EasyMock.eq(1), EasyMock.eq(1)))
            .andStubReturn(NETWORK_COUNT);
        EasyMock.expect(vManager.countDeviceInstances(EasyMock.anyObject(), EasyMock.eq(2), EasyMock.eq(1)))
            .andStubReturn(pStandardCount);
        service(vContext, DeviceManager.class, vManager);
        service(vContext, DeviceRemover.class, pRemover);
        service(vContext, PreferenceStorage.class, pPrefs);
        Bundle vBundle = EasyMock.niceMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andStubReturn(vContext);
        EasyMock.replay(vContext, vManager, vBundle);

        return new BundleClassLoader(DeviceCleanup.class, vBundle, DeviceManagerHelper.class,
            DeviceRemoverHelper.class, PreferenceStorageProvider.class, DeviceUnitConfigurationImpl.class);
    }

    @SuppressWarnings("rawtypes")
    private static ServiceReference reference(String pVidPid) {
        ServiceReference vReference = EasyMock.niceMock(ServiceReference.class);
        EasyMock.expect(vReference.getProperty("DEVICECONFIG_VIDPID")).andStubReturn(pVidPid);
        EasyMock.replay(vReference);
        return vReference;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void service(BundleContext pContext, Class<?> pType, Object pService) {
        ServiceReference vReference = reference(null);
        EasyMock.expect(pContext.getServiceReference(pType.getName())).andStubReturn(vReference);
        EasyMock.expect(pContext.getService(vReference)).andStubReturn(pService);
    }

    private static String toString(DeviceInstanceMatch[] pMatches) {
        List<String> vMatches = new ArrayList<>();
        for (DeviceInstanceMatch vMatch : pMatches) {
            vMatches.add(vMatch.getProperty() + " " + vMatch.getMatchString());
        }
        return vMatches.toString();
    }
}
