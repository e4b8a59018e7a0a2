package com.velnenor.cs.generic.bind;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * MessageBinder
 * Uses Java reflection to bind a ResourceBundle to the fields of a Java class of type
 * 'public static String'.
 * Declared Strings that can't be found within the ResourceBundle are reported through
 * logMissingKey, keys without a matching field through logMissingField.
 */
public class MessageBinder {
    
    /**
     * Binds the given source to the given destination.
     *
     * @param pClazz          Type to bind the messages to.
     * @param pResourceBundle Bundle containing messages.
     */
    public void bind(final Class<?> pClazz, final ResourceBundle pResourceBundle) {
        bind(pClazz, pResourceBundle, null);
    }


    /**
     * Binds the given source to the given destination, will fallback to the given
     * fallback resource bundle if no value is found in pResourceBundle.
     *
     * @param pClazz          Type to bind the messages to.
     * @param pResourceBundle Bundle containing messages.
     * @param pFallbackBundle Bundle to use as fallback if pResourceBundle didn't
     *                        contain a key.
     */
    public void bind(final Class<?> pClazz,
                     final ResourceBundle pResourceBundle,
                     final ResourceBundle pFallbackBundle) {
        Field[] vFields = pClazz.getDeclaredFields();

        // Track declared fields.
        Set<String> vMatchingFields = new HashSet<String>();

        // Only fields whose modifiers are exactly public and static qualify; public static final
        // fields are skipped.
        for (Field vField : vFields) {
            // Find all 'public static String'
            if (vField.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC)
                && vField.getType() == String.class) {
                String vKeyName = vField.getName();
                String vMessage = null;
                try {
                    // The primary bundle wins; the fallback is read only when the primary lacks
                    // the key.
                    if (pResourceBundle.containsKey(vKeyName)) {
                        vMessage = pResourceBundle.getString(vKeyName);
                    } else if (pFallbackBundle != null && pFallbackBundle.containsKey(vKeyName)) {
                        vMessage = pFallbackBundle.getString(vKeyName);
                    }

                    if (vMessage != null) {
                        // The object argument is ignored for static fields, so passing the Class
                        // is harmless.
                        vField.set(pClazz, vMessage);

                        // Keys filled only from the fallback also count as matched, yet the later
                        // scan covers only the primary bundle's keys.
                        vMatchingFields.add(vKeyName);
                    } else {
                        logMissingKey(vKeyName);
                    }
                } catch (IllegalAccessException pEx) {
                    // Wrapped unchecked so bind keeps no checked exceptions in its signature.
                    throw new RuntimeException(pEx);
                }
            }
        }

        // Find messages with no field.
        for (String vKey : pResourceBundle.keySet()) {
            if (!vMatchingFields.contains(vKey)) {
                logMissingField(vKey);
            }
        }
    }

    
    /**
     * Use this method to log missing key - in case no message is found for a field.
     * This could mean that a field in a tapial class has a name this binder cannot
     * match to a message name - for some reason.
     *
     * Default behavior is to ignore this.
     *
     * @param pKeyName Name of the key with missing definition.
     */
    protected void logMissingKey(final String pKeyName) {
        // NOP
    }

    
    /**
     * Use this method to log key without a corresponding field in the bound class/resource bundle.
     * This could mean that a field in a tapial class has a name this binder cannot
     * match to a message name - for some reason.
     *
     * Default behavior is to ignore this.
     *
     * @param pKeyName Name of the key without a corresponding field.
     */
    protected void logMissingField(final String pKeyName) {
        // NOP
    }
}
