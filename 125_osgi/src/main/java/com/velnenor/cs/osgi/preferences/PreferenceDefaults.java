package com.velnenor.cs.osgi.preferences;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

/**
 * The initiation of a component is done as follows;
 * <li>The method
 * {@linkplain PreferenceDefaults#addDefaults(List) addDefaults(List)} is called
 * near the beginning of the activate. If the default scope for list of keys is
 * empty they are initiated in that order. The list can be obtained by the use
 * of the {@linkplain PreferenceKeyScanner} if all public static final
 * {@linkplain PreferenceKey} should be set.
 * <li>The keys will be used by the component while running.
 * <p>
 * Please note that all keys in the list are initiated if the
 * {@linkplain ScopeType#DEFAULT default} scope is missing while the use of the
 * {@linkplain PreferenceStorage} implementation will only initiate the storage
 * values requested with a {@code getXValue} method.
 * 
 * Expected order of values;<br>
 * {@code property -> default scope -> instance scope -> default value}
 * 
 * <p>
 * There is two ways to override a value.
 * <li>During run-time if using a non-default
 * {@linkplain PreferenceKey#PreferenceKey(String,String,Object,ScopeType) scope}. This
 * requires that the
 * {@linkplain PreferenceStorage#getPreferences(PreferenceKey, ScopeType)
 * Preference}
 * <li>When the component is stopped and started again.
 * 
 * <pre>
 * Example: 
 * 
 *  //A component 
 *  public class CoreImpl implements Core {
 *     
 *     //Set the keys
 *     public static final PreferenceKey<String> AUTH_KEY = new PreferenceKey&lt;String&gt;(PREFS_QUALIFIER,
 *                                                                                     &quot;auth.password&quot;, &quot;password&quot;, ScopeType.INSTANCE) ;
 *     
 *     //Fields used
 *     public static final String DEFAULT_VALUE = &quot;&quot;;
 *     private String aUserPassword = DEFAULT_VALUE;
 *     
 *     //Get services
 *     protected static PreferenceStorage aPrefsStore = PreferenceStorageProvider.getStorageService();
 *     
 *     protected void activate(){
 *        //List is set
 *        List&lt;PreferenceKey&lt;?&gt;&gt; list = new LinkedList&lt;PreferenceKey&lt;?&gt;&gt;();
 *        list.add(AUTH_KEY);
 *        
 *        //Will add the keys and every value not defined in the DEFAULT scope will be set with its default value
 *        PreferenceDefaults aPrefsDefaults = new PreferenceDefaults( aPrefsStore, null );
 *        aPrefsDefaults.addDefaults(list);
 *     }
 *     
 *     //Called on run-time to get the value
 *     public String getAuthentication(){
 *         //Here the value will be read and override the internal value on every call
 *        aUserPassword = aPrefsStore.getStringValue(AUTH_KEY);
 *        
 *        if (aUserPassword== null) {
 *            aUserPassword = DEFAULT_VALUE;
 *        } 
 *        
 *        return aUserPassword;
 *     }
 *     
 *     //Create and register the service
 *     protected static CoreImpl init() {
 *       return new CoreImpl();
 *     }
 *  }
 * </pre>
 * 
 */
public final class PreferenceDefaults {

    /**
     * May be null; every message goes through informListener, which skips the call when no
     * listener was given.
     */
    private final PreferenceMergeListener aListener;

    private final PreferenceStorage aPrefsStore;

    /**
     * Create the utility and optionally assign a
     * {@linkplain PreferenceMergeListener merge listener}.
     * 
     * @param prefsStore
     *            the {@linkplain PreferenceStorage}
     * @param preferenceMergeListener
     *            null if no listener is needed, otherwise an implementation of
     *            {@linkplain PreferenceMergeListener}
     */
    public PreferenceDefaults( final PreferenceStorage prefsStore, final PreferenceMergeListener preferenceMergeListener ) {
        // Every method goes to the store for its Preferences nodes, so a missing store fails here
        // rather than on the first key.
        if (prefsStore == null) {
            throw new IllegalArgumentException( "The PreferenceStorage cannot be null." );
        }
        aPrefsStore = prefsStore;
        aListener = preferenceMergeListener;
    }

    /**
     * Callers never send the "user.password" key through here, so its value is never passed to a
     * listener.
     */
    void informListener( final String txtMessage ) {
        if (aListener != null) {
            aListener.inform( txtMessage );
        }
    }

    /**
     * @see #mergeAndAddDefaults(List, Properties)
     * @param defaults
     *            the list of keys
     */
    public void addDefaults( final List<PreferenceKey<?>> defaults ) {
        // An empty Properties means no key can come from a property, so only the default scope,
        // the key's scope or its default value can supply it.
        mergeAndAddDefaults( defaults, new Properties() );
    }

    /**
     * Merge and add the given keys to the storage. The check is done to see if
     * they have values and if not they are initiated according to the list
     * {@code PROPERTY -> DEFAULT -> INSTANCE -> DEFAULT VALUE}.
     * <p>
     * 
     * @param defaults
     *            the list of keys
     * @param properties
     *            the properties (allowed to be null)
     */
    public void mergeAndAddDefaults( final List<PreferenceKey<?>> defaults, final Properties properties ) {
        // A null list is refused, while a null Properties is swapped for an empty one below.
        if (defaults == null) {
            throw new IllegalArgumentException( "defaults list cannot be null" );
        }
        Properties local = new Properties();
        if (properties != null) {
            local = properties;
        }

        // Keys are handled in list order, so when two entries share qualifier and key the later
        // one writes last.
        for (final PreferenceKey<? extends Object> key : defaults) {
            final Preferences prefsDefaults = aPrefsStore.getPreferences( key, ScopeType.DEFAULT );

            try {
                // A key already in the default scope counts as an override and is copied into the
                // key's own scope; a missing key goes through the property, scope and default
                // chain.
                if (!Arrays.asList( prefsDefaults.keys() ).contains( key.getKey() )) {
                    // No override
                    initiateDefaults( key, local );
                } else {
                    // Check if there is a override value
                    initiateOverride( key, prefsDefaults );
                }
            } catch (BackingStoreException e) {
                // Take out the value anyway
                final Object defaultObj = key.getDefault();
                // If keys() fails, the default value is written into the default scope as text; a
                // key with a null default is left out, as initiateDefaults does.
                if (defaultObj != null) {
                    prefsDefaults.put( key.getKey(), defaultObj.toString() );
                }
            }
        }
    }

    /**
     * Copies the trimmed default-scope value into the key's own scope. For a scope of DEFAULT it
     * writes back to the node it read from.
     */
    private void initiateOverride( final PreferenceKey<? extends Object> key, final Preferences defaults ) {
        // The fallback is the default as text, or null when the key has no default.
        final Object defaultObj = key.getDefault();
        String bundleVal = defaults.get( key.getKey(), defaultObj == null ? null : defaultObj.toString() );
        bundleVal = bundleVal.trim();
        // The value of "user.password" is never sent to the listener.
        if (!key.getKey().equals( "user.password" )) {
            informListener( key.getQualifier() + "/" + key.getKey() + " : " + bundleVal + " (overridden)" );
        }

        final Preferences prefsInstance = aPrefsStore.getPreferences( key, key.getScopeType() );
        prefsInstance.put( key.getKey(), bundleVal );
    }

    /**
     * Order: a property wins and is written to the default scope; otherwise an existing value in
     * the key's scope is kept; otherwise the non-null default is written to the default scope.
     */
    private void initiateDefaults( final PreferenceKey<? extends Object> key, final Properties properties ) {
        final Preferences prefsDefaults = aPrefsStore.getPreferences( key, ScopeType.DEFAULT );
        final Preferences prefsInstance = aPrefsStore.getPreferences( key, key.getScopeType() );

        Object valueObj = properties.get( key.getKey() );
        if (valueObj != null) {
            if (!key.getKey().equals( "user.password" )) {
                informListener( key.getQualifier() + "/" + key.getKey().toString() + " : " + valueObj.toString() + " (property)" );
            }
            prefsDefaults.put( key.getKey(), valueObj.toString() );

        } else {
            // Fetch the value from the scope or set it as default
            final String prefsVal = prefsInstance.get( key.getKey(), null );

            // With no stored value and a null default, nothing is written, so later reads of this
            // key give null.
            if (prefsVal == null) {
                valueObj = key.getDefault();
                if (valueObj == null) {
                    return;
                }

                final String value = valueObj.toString();
                if (!key.getKey().equals( "user.password" )) {
                    informListener( key.getQualifier() + "/" + key.getKey().toString() + " : " + value + " (default)" );
                }
                prefsDefaults.put( key.getKey(), value );
            } else if (!key.getKey().equals( "user.password" )) {
                informListener( key.getQualifier() + "/" + key.getKey().toString() + " : " + prefsVal + " (scope)" );
            }
        }
    }
}
