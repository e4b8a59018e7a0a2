/*
 * Implements PreferenceStorage on top of the Equinox IPreferencesService. Reads go through the
 * service with the key's qualifier, key name and default, and fall back to the key's default when
 * no service was given. Writes instead pick one scope node through getPreferences, which maps the
 * key's scope type through ScopeContextTranslator. They then put the value and flush it so it
 * persists at once.
 */
package com.velnenor.cs.equinox.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;

import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public final class EquinoxPreferenceStorageImpl implements PreferenceStorage {

    private final IPreferencesService aService;

    public EquinoxPreferenceStorageImpl(IPreferencesService pEquinoxPrefService) {
        aService = pEquinoxPrefService;
    }

    @Override
    public boolean getBooleanValue(PreferenceKey<Boolean> pPref) {

        // The constructor accepts a null service, and each getter then returns only the default.
        // The save methods still work without a service because getPreferences uses the static
        // scope instances.
        if (aService == null) {
            return pPref.getDefault();
        }
        // A null context array makes the service search its default scope lookup order, and it
        // returns pPref's default when no scope holds the key.
        return aService.getBoolean(pPref.getQualifier(), pPref.getKey(), pPref.getDefault(), null);

    }

    @Override
    public int getIntegerValue(PreferenceKey<Integer> pPref) {

        if (aService == null) {
            return pPref.getDefault();
        }
        return aService.getInt(pPref.getQualifier(), pPref.getKey(), pPref.getDefault(), null);

    }

    @Override
    public Long getLongValue(PreferenceKey<Long> pPref) {

        if (aService == null) {
            return pPref.getDefault();
        }
        return aService.getLong(pPref.getQualifier(), pPref.getKey(), pPref.getDefault(), null);

    }

    @Override
    public String getStringValue(PreferenceKey<String> pPref) {

        if (aService == null) {
            return pPref.getDefault();
        }
        return aService.getString(pPref.getQualifier(), pPref.getKey(), pPref.getDefault(), null);

    }

    @Override
    public void saveBoolean(PreferenceKey<Boolean> pKey, Boolean pValue) throws BackingStoreException {

        Preferences vNode = getPreferences(pKey, pKey.getScopeType());
        // pValue is unboxed here, so a null value throws NullPointerException; the integer and
        // long saves behave the same way.
        vNode.putBoolean(pKey.getKey(), pValue);
        // flush writes the node to its backing store. A failure reaches the caller as
        // BackingStoreException after the value has already been put in memory.
        vNode.flush();

    }

    @Override
    public void saveInteger(PreferenceKey<Integer> pKey, Integer pValue) throws BackingStoreException {

        Preferences vNode = getPreferences(pKey, pKey.getScopeType());
        vNode.putInt(pKey.getKey(), pValue);
        vNode.flush();

    }

    @Override
    public void saveLong(PreferenceKey<Long> pKey, Long pValue) throws BackingStoreException {

        Preferences vNode = getPreferences(pKey, pKey.getScopeType());
        vNode.putLong(pKey.getKey(), pValue);
        vNode.flush();

    }

    @Override
    public void saveString(PreferenceKey<String> pKey, String pValue) throws BackingStoreException {

        Preferences vNode = getPreferences(pKey, pKey.getScopeType());
        vNode.put(pKey.getKey(), pValue);
        vNode.flush();

    }

    @Override
    public Preferences getPreferences(PreferenceKey<?> pKey, PreferenceKey.ScopeType pScopeType) {

        IScopeContext vScope = ScopeContextTranslator.getScopeContext(pScopeType);
        return vScope.getNode(pKey.getQualifier());
    }
}
