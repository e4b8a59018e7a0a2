package com.velnenor.cs.osgi.preferences;

/**
 * A preference key is stored as"/qualifier/key=value"</br>
 * <p>
 * It is recommended that they are stored as public static &lt;T&gt; PreferenceKey since the
 * {@linkplain PreferenceKeyScanner} can be used to fetch them all from a
 * implementation. It is recommended that the following properties is set;<br>
 * <li>{@code final} to avoid unintentionally changed.
 * <li>{@code public} so that other components can link with it.
 * <li>{@code static} avoids the need to instantiate a class in order to access
 * them.
 * 
 * <pre>
 * public class ExampleImpl {
 *  
 * //Declared a PreferenceKey and set the values
 * public static final PreferenceKey&lt;String&gt; KEY = new PreferenceKey&lt;String&gt;(PID, KEY, &quot;someDefaultValue&quot;, ScopeType.CONFIG);
 * 
 * //Get the value 
 * public String getString( PreferenceStorage aPrefsStore ){
 *    String value = aPrefsStore.getStringValue(KEY);
 *    return (value != null) ? value : KEY.getDefault();
 * }
 * 
 * 
 * </pre>
 * 
 * @param <T>
 *            type of Object (should best be used with a basic Java Object)
 */
public class PreferenceKey<T> {
    /**
     * General scope enum.
     */
    public static enum ScopeType {
        /**
         * Will always override. As long as the constructor is used.
         */
        DEFAULT,
        /**
         * Uses the configuration admin.
         */
        CONFIG,
        /**
         * Uses the component id.
         */
        INSTANCE;
    };

    /**
     * Qualifier, key and scope are non-null after construction, which equals relies on; only the
     * default may be null.
     */
    private final String aQualifier;
    private final String aKey;
    private final T aDefault;
    private final ScopeType aScopeType;

    /**
     * Create the key object.
     * 
     * @param qualifier
     *            the qualifier (cannot be null)
     * @param key
     *            the key (cannot be null)
     * @param defaultVal
     *            the default value (can be null)
     * @param scopeType
     *            the {@linkplain ScopeType scope}
     */
    public PreferenceKey( final String qualifier, final String key, final T defaultVal, final ScopeType scopeType ) {
        if (qualifier == null) {
            throw new IllegalArgumentException( "qualifier cannot be null" );
        }

        if (key == null) {
            throw new IllegalArgumentException( "key cannot be null" );
        }

        if (scopeType == null) {
            throw new IllegalArgumentException( "scope type cannot be null" );
        }
        aQualifier = qualifier;
        aKey = key;
        // The default is held as given; callers that turn it into text must first handle null.
        aDefault = defaultVal;
        aScopeType = scopeType;
    }

    public T getDefault() {
        return aDefault;
    }

    public String getQualifier() {
        return aQualifier;
    }

    public String getKey() {
        return aKey;
    }

    @Override
    public String toString() {
        // Shows the "qualifier/key" form, e.g. qualifier "core" and key "auth.password" give
        // "core/auth.password".
        return aQualifier + "/" + aKey;
    }

    public PreferenceKey.ScopeType getScopeType() {
        return aScopeType;
    }

    @Override
    public int hashCode() {
        // Only key, qualifier and scope go into the hash, matching equals; the default value plays
        // no part, so two keys that differ only in default are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aKey == null) ? 0 : aKey.hashCode());
        result = prime * result + ((aQualifier == null) ? 0 : aQualifier.hashCode());
        result = prime * result + ((aScopeType == null) ? 0 : aScopeType.hashCode());
        return result;
    }

    @Override
    public boolean equals( final Object obj ) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a plain PreferenceKey.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PreferenceKey other = (PreferenceKey) obj;
        if (!aKey.equals( other.aKey )) {
            return false;
        }
        if (!aQualifier.equals( other.aQualifier )) {
            return false;
        }
        if (!aScopeType.equals( other.aScopeType )) {
            return false;
        }
        return true;
    }
}
