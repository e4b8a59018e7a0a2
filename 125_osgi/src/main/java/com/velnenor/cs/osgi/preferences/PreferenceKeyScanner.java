package com.velnenor.cs.osgi.preferences;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * Use this class to find all the keys in a implementation.
 */
public class PreferenceKeyScanner {

    private final Class<?> aClazz;

    /**
     * Allocate me.
     * 
     * @param clazz
     *            the Class
     */
    public PreferenceKeyScanner( final Class<?> clazz ) {
        // Not checked; a null class makes getList throw a NullPointerException.
        aClazz = clazz;
    }

    /**
     * Return the list with all the found keys of the given class.
     * 
     * @return list
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    @SuppressWarnings( "unchecked" )
    public List<PreferenceKey<?>> getList() throws IllegalArgumentException, IllegalAccessException {

        final List<PreferenceKey<?>> keys = new LinkedList<PreferenceKey<?>>();

        // Obtain the static keys (modifiers 25 = public static final)
        final Field[] fields = aClazz.getDeclaredFields();

        for (final Field field : fields) {
            final Class<?> classOfField = field.getType();
            // Needs exactly public static final (1 + 8 + 16 = 25). Any extra modifier, such as
            // transient or volatile, skips the field, and so does a field declared as a subtype of
            // PreferenceKey.
            if ((field.getModifiers() == 25) && (classOfField == PreferenceKey.class)) {
                // The object argument is ignored for static fields. A null field value is added to
                // the list as null.
                final Object key = field.get( aClazz );
                keys.add( (PreferenceKey<?>) key );
            }
        }

        return keys;
    }
}
