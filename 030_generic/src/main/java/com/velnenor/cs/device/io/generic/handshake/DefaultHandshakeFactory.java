/*
 * Builds handshake objects by reflection: the factory holds one class and, on each getNewInstance
 * call, runs that class's no-argument constructor to return a fresh instance. Every reflective
 * failure is rethrown as an unchecked HandshakeConstructionException.
 */
package com.velnenor.cs.device.io.generic.handshake;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Default handshake factory implementation.
 */
public class DefaultHandshakeFactory implements GenericHandshakeFactory {

    private final Class<? extends GenericHandshake> aClazz;

    /**
     * @param pClazz
     *        class to instantiate upon creation of new instances.
     */
    public DefaultHandshakeFactory(Class<? extends GenericHandshake> pClazz) {
        aClazz = pClazz;
    }

    @Override
    public GenericHandshake getNewInstance() {
        try {
            final Constructor<? extends GenericHandshake> vConstructor = aClazz.getDeclaredConstructor();
            // Lets a private or package-private no-argument constructor be called as well; without
            // this, such classes would fail with IllegalAccessException.
            vConstructor.setAccessible(true);
            return vConstructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | SecurityException
                | IllegalArgumentException | InvocationTargetException pEx) {
            throw new HandshakeConstructionException("Failed to create instance of class:" + aClazz, pEx);
        } catch (NoSuchMethodException pEx) {
            // Reached when the class declares no no-argument constructor at all, so the message
            // names that case apart from the general failure above.
            throw new HandshakeConstructionException("Failed to create instance of class:" + aClazz
                    + ". Default constructor missing.", pEx);
        }
    }
}
