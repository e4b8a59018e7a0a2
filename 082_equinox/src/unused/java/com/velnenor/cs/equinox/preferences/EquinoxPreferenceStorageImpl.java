/*
 * Adapts typed PreferenceKey reads and writes onto Equinox preferences. Reads go through the
 * injected service, which looks up the key's qualifier and key and falls back to the key's
 * default. Writes go to the single node chosen from the key's scope type and are flushed at once.
 * The write path uses the scope classes directly and never touches the service field.
 */
package com.velnenor.cs.equinox.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;

import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public final class EquinoxPreferenceStorageImpl implements PreferenceStorage {

    /**
     * May be null; each getter then returns the key's default without consulting any storage.
     */
    private final IPreferencesService service;

    public EquinoxPreferenceStorageImpl(final IPreferencesService service) {
        this.service = service;
    }

    public boolean getBooleanValue(final PreferenceKey<Boolean> preferenceKey) {
        if (service == null) {
            return preferenceKey.getDefault();
        }
        // The trailing null passes no explicit scope list, so the service uses its own lookup
        // order.
        return service.getBoolean(preferenceKey.getQualifier(), preferenceKey.getKey(), preferenceKey.getDefault(), null);
    }

    public int getIntegerValue(final PreferenceKey<Integer> preferenceKey) {
        if (service == null) {
            return preferenceKey.getDefault();
        }
        return service.getInt(preferenceKey.getQualifier(), preferenceKey.getKey(), preferenceKey.getDefault(), null);
    }

    public Long getLongValue(final PreferenceKey<Long> preferenceKey) {
        if (service == null) {
            return preferenceKey.getDefault();
        }
        return service.getLong(preferenceKey.getQualifier(), preferenceKey.getKey(), preferenceKey.getDefault(), null);
    }

    public String getStringValue(final PreferenceKey<String> preferenceKey) {
        if (service == null) {
            return preferenceKey.getDefault();
        }
        return service.getString(preferenceKey.getQualifier(), preferenceKey.getKey(), preferenceKey.getDefault(), null);
    }

    public void saveBoolean(final PreferenceKey<Boolean> preferenceKey, final Boolean value) throws BackingStoreException {
        Preferences node = getPreferences(preferenceKey, preferenceKey.getScopeType());
        node.putBoolean(preferenceKey.getKey(), value);
        // Flushing persists the change right away; a storage failure reaches the caller as
        // BackingStoreException.
        node.flush();
    }

    public void saveInteger(final PreferenceKey<Integer> preferenceKey, final Integer value) throws BackingStoreException {
        Preferences node = getPreferences(preferenceKey, preferenceKey.getScopeType());
        node.putInt(preferenceKey.getKey(), value);
        node.flush();
    }

    public void saveLong(final PreferenceKey<Long> preferenceKey, final Long value) throws BackingStoreException {
        Preferences node = getPreferences(preferenceKey, preferenceKey.getScopeType());
        node.putLong(preferenceKey.getKey(), value);
        node.flush();
    }

    public void saveString(final PreferenceKey<String> preferenceKey, final String value) throws BackingStoreException {
        Preferences node = getPreferences(preferenceKey, preferenceKey.getScopeType());
        node.put(preferenceKey.getKey(), value);
        node.flush();
    }

    /**
     * The node is named by the key's qualifier inside the scope picked by scopeType; for example,
     * INSTANCE with qualifier q gives the instance-scope node q, and the service field plays no
     * part.
     */
    public Preferences getPreferences(final PreferenceKey<?> key, final PreferenceKey.ScopeType scopeType) {
        return ScopeContextTranslator.getScopeContext(scopeType).getNode(key.getQualifier());
    }
}
