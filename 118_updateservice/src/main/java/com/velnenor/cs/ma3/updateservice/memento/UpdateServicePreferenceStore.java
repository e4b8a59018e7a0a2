package com.velnenor.cs.ma3.updateservice.memento;

import com.velnenor.cs.equinox.preferences.ScopeContextTranslator;
import com.velnenor.cs.ma3.updateservice.model.UpdateServiceConstants;
import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The update service implementation of the preference store.
 *
 */
final class UpdateServicePreferenceStore implements PreferenceStore {

    private final Preferences aPreferences;

    /**
     * Constructor, retrieves the preference node of the country selection
     * key from its scope context.
     *
     */
    UpdateServicePreferenceStore() {
        super();

        // Every put goes to this one node, the country selection node, whatever qualifier the key
        // passed to put carries.
        aPreferences = ScopeContextTranslator.getScopeContext(
            UpdateServiceConstants.COUNTRY_SELECTION.getScopeType()).getNode(
                UpdateServiceConstants.COUNTRY_SELECTION.getQualifier());
    }

    /**
     * {@inheritDoc} This store will handle both the preference and the
     * default retrieval.
     *
     * @see PreferenceStore#get(PreferenceKey)
     */
    @Override
    public String get(PreferenceKey<String> key) {
        // Reads through the platform preferences service using the key's own qualifier and its
        // default, with the default scope lookup order, so a value can come from a scope other
        // than the node written by put.
        return Platform.getPreferencesService().getString(
                key.getQualifier(), key.getKey(), key.getDefault(), null);
    }

    /**
     * {@inheritDoc}
     *
     * @see PreferenceStore#put(PreferenceKey, String)
     */
    @Override
    public void put(PreferenceKey<String> key, String value) {
        // This changes the node only in memory. It is not persisted until save() flushes it.
        aPreferences.put(key.getKey(), value);
    }

    /**
     * {@inheritDoc}
     *
     * @see PreferenceStore#save()
     */
    @Override
    public void save() throws IOException {
        try {
            // BackingStoreException is wrapped so callers handle only IOException, as the
            // interface declares.
            aPreferences.flush();
        } catch (BackingStoreException e) {
            throw new IOException("Unable to save preferences", e); //$NON-NLS-1$
        }
    }

}
