package com.velnenor.cs.osgi.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

import java.util.Arrays;
import java.util.List;

import org.easymock.EasyMock;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

public class PreferenceDefaultsTest {

    @Test
    public void testOverrideOfAKeyWithoutDefaultIsMerged() throws Exception {
        PreferenceKey<String> vKey = new PreferenceKey<String>("q", "k", null, ScopeType.CONFIG);
        Preferences vDefaults = EasyMock.createNiceMock(Preferences.class);
        EasyMock.expect(vDefaults.keys()).andReturn(new String[] {"k"}).anyTimes();
        EasyMock.expect(vDefaults.get("k", null)).andReturn(" v ").anyTimes();
        Preferences vConfig = EasyMock.createMock(Preferences.class);
        vConfig.put("k", "v");
        PreferenceStorage vStore = EasyMock.createNiceMock(PreferenceStorage.class);
        EasyMock.expect(vStore.getPreferences(vKey, ScopeType.DEFAULT)).andReturn(vDefaults)
                .anyTimes();
        EasyMock.expect(vStore.getPreferences(vKey, ScopeType.CONFIG)).andReturn(vConfig)
                .anyTimes();
        EasyMock.replay(vDefaults, vConfig, vStore);
        List<PreferenceKey<?>> vKeys = Arrays.<PreferenceKey<?>>asList(vKey);

        new PreferenceDefaults(vStore, null).addDefaults(vKeys);

        EasyMock.verify(vConfig);
    }
}
