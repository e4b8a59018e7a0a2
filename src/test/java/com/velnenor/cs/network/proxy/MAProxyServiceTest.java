package com.velnenor.cs.network.proxy;

import com.velnenor.cs.network.proxy.ProxyService.ProxyConfigType;

import java.net.ProxySelector;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.easymock.EasyMock;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

public class MAProxyServiceTest {

    private final ProxySelector aDefaultSelector = ProxySelector.getDefault();

    @After
    public void tearDown() {
        ProxySelector.setDefault(aDefaultSelector);
    }

    @Test
    public void testStoredManualConfigWithoutHostGoesDirect() throws Exception {
        final Map<String, Object> vStored = new HashMap<String, Object>();
        vStored.put(MAProxyService.HTTP_PROXY_ENABLED.getKey(), true);
        vStored.put(MAProxyService.HTTP_PROXY_CONFIG.getKey(), MAProxyService.PROPERTY_MANUAL);
        vStored.put(MAProxyService.HTTPS_PROXY_ENABLED.getKey(), true);
        vStored.put(MAProxyService.HTTPS_PROXY_CONFIG.getKey(), MAProxyService.PROPERTY_MANUAL);
        IPreferencesService vPrefService = EasyMock.createNiceMock(IPreferencesService.class);
        EasyMock.expect(vPrefService.getString(EasyMock.anyObject(), EasyMock.anyObject(),
                EasyMock.anyObject(), EasyMock.anyObject()))
                .andAnswer(() -> (String) stored(vStored)).anyTimes();
        EasyMock.expect(vPrefService.getBoolean(EasyMock.anyObject(), EasyMock.anyObject(),
                EasyMock.anyBoolean(), EasyMock.anyObject()))
                .andAnswer(() -> (Boolean) stored(vStored)).anyTimes();
        EasyMock.expect(vPrefService.getInt(EasyMock.anyObject(), EasyMock.anyObject(),
                EasyMock.anyInt(), EasyMock.anyObject()))
                .andAnswer(() -> (Integer) stored(vStored)).anyTimes();
        EasyMock.replay(vPrefService);
        MAProxyService vService = new MAProxyService(new MAProxyFinder(), vPrefService,
                EasyMock.createNiceMock(Preferences.class));

        vService.configure(new ProxyResolver[0], new URL("http://127.0.0.1/"));

        Assert.assertEquals(ProxyConfigType.CONFIG_DIRECT, vService.getCurrentConfig("http"));
        Assert.assertEquals(ProxyConfigType.CONFIG_DIRECT, vService.getCurrentConfig("https"));
    }

    /** The stored value of the asked key, else the default passed. */
    private static Object stored(Map<String, Object> pStored) {
        Object[] vArguments = EasyMock.getCurrentArguments();
        return pStored.containsKey(vArguments[1]) ? pStored.get(vArguments[1]) : vArguments[2];
    }
}
