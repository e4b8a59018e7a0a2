/*
 * Creates identification objects by reflection. The factory keeps one class, and each
 * getNewInstance call runs that class's no-argument constructor, so every call yields a separate
 * object. Any reflective failure is rethrown as an unchecked IdentificationConstructionException.
 */
package com.velnenor.cs.device.io.generic.identification;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Default identification factory implementation.
 */
public class DefaultIdentificationFactory implements GenericIdentificationFactory {

    private final Class<? extends GenericIdentification> aClazz;

    /**
     * @param pClazz
     *        class to instantiate upon creation of new instances.
     */
    public DefaultIdentificationFactory(Class<? extends GenericIdentification> pClazz) {
        aClazz = pClazz;
    }

    @Override
    public GenericIdentification getNewInstance() {
        try {
            final Constructor<? extends GenericIdentification> vConstructor = aClazz.getDeclaredConstructor();
            // Allows constructors that are not public to be invoked; an exception thrown inside
            // the constructor surfaces as InvocationTargetException and is wrapped below.
            vConstructor.setAccessible(true);
            return vConstructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | SecurityException
                | IllegalArgumentException | InvocationTargetException pEx) {
            throw new IdentificationConstructionException("Failed to create instance of class:" + aClazz, pEx);
        } catch (NoSuchMethodException pEx) {
            // Separate message for a class with no no-argument constructor, the case callers most
            // need to tell apart.
            throw new IdentificationConstructionException("Failed to create instance of class:" + aClazz
                    + ". Default constructor missing.", pEx);
        }
    }
}
