package com.velnenor.cs.osgi.preferences;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

/**
 * General abstraction for a PreferenceStorage. It takes in the actual value
 * from any of the
 * {@linkplain com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType} and
 * returns the value.
 * <p>
 * The returned value will follow the rules; If an invalid key or no value is
 * found, {@code null} is returned.</br> The user is recommended to add default
 * value that is present in the {@linkplain PreferenceStorage} prior, to avoid
 * handling of illegal values (like null).
 * <p>
 * <b>CAUTION:</b> When using a
 * {@linkplain com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType#CONFIG
 * CONFIG ScopeType} for a key it is recommended to schedule things since there
 * can be a delay before the
 * {@linkplain com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType#CONFIG
 * CONFIG ScopeType} is fetched. This is since it is async (obtained from
 * another service than the Config Admin during configuration).
 */
public interface PreferenceStorage {

    /**
     * Returns null for an invalid key or a missing value.
     */
    String getStringValue( PreferenceKey<String> key );

    /**
     * The int and boolean primitives cannot return null, so how a missing value is reported is
     * left to the implementation.
     */
    boolean getBooleanValue( PreferenceKey<Boolean> key );

    int getIntegerValue( PreferenceKey<Integer> key );

    Long getLongValue( PreferenceKey<Long> key );

    /**
     * The save methods declare BackingStoreException, so callers must handle a failed write to the
     * backing store.
     */
    void saveInteger( PreferenceKey<Integer> key, Integer value ) throws BackingStoreException;

    void saveLong( PreferenceKey<Long> key, Long value ) throws BackingStoreException;

    void saveString( PreferenceKey<String> key, String value ) throws BackingStoreException;

    void saveBoolean( PreferenceKey<Boolean> key, Boolean value ) throws BackingStoreException;

    /**
     * Use with caution! Best suited for backward compatibility. Using this
     * method means taking direct control over the implementation which
     * sacrifices the preferred and intended way to handle preferences. If any
     * implementation of the PreferenceStorage returns a temporary scope and
     * stores into another scope, the call to <code>flush()</code> will be
     * ignored.
     * 
     * @param key
     *            PreferenceKey that includes qualifier and key
     * @param scope
     *            Enum for Scope
     * @return Preferences for given qualifier and key
     */
    Preferences getPreferences( PreferenceKey<?> key, ScopeType scope );
}
