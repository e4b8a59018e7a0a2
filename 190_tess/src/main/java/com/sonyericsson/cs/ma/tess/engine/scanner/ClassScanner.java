package com.sonyericsson.cs.ma.tess.engine.scanner;

import com.velnenor.cs.ma.domain.service.ServiceType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Finds the configuration key fields of a compiled service class. A configuration key field is an
 * instance field named like the configuration attribute it receives: a lower case "c" followed by
 * upper case letters, digits and underscores, e.g. {@code cAPP_SW} or {@code cRESET_STARTUP_FLAG}.
 */
public class ClassScanner {

    private static final Pattern CONFIGURATION_KEY = Pattern.compile("c[A-Z0-9][A-Z0-9_]*");

    private final Class<?> aClass;

    /**
     * Creates a scanner.
     *
     * @param pClass
     *            the service class to scan
     */
    public ClassScanner(Class<?> pClass) {
        aClass = pClass;
    }

    /**
     * Gets the configuration key fields of the service class and its superclasses. A field of a
     * subclass hides a field of the same name in a superclass.
     *
     * @param pServiceType
     *            the type of the service the class is executed as; the configuration key fields
     *            of a service class are the same for every service type it implements
     * @return the fields by configuration key
     */
    public Map<String, Field> getConfigurationKeyFieldMap(ServiceType pServiceType) {
        Map<String, Field> vFieldMap = new HashMap<String, Field>();
        for (Class<?> vClass = aClass; vClass != null && vClass != Object.class; vClass = vClass.getSuperclass()) {
            for (Field vField : vClass.getDeclaredFields()) {
                if (!vField.isSynthetic() && !Modifier.isStatic(vField.getModifiers())
                        && CONFIGURATION_KEY.matcher(vField.getName()).matches()
                        && !vFieldMap.containsKey(vField.getName())) {
                    vFieldMap.put(vField.getName(), vField);
                }
            }
        }
        return vFieldMap;
    }
}
