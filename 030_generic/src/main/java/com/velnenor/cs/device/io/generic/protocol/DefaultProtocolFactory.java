/*
 * Creates a fresh protocol object on each getNewInstance call by reflectively invoking the stored
 * class's no-argument constructor. Any reflection failure is rethrown as the unchecked
 * ProtocolConstructionException.
 */
package com.velnenor.cs.device.io.generic.protocol;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Default implementation of GenericProtocolFactory. The constructed protocol should have a default
 * constructor without arguments.
 *
 */
public class DefaultProtocolFactory implements GenericProtocolFactory {

    private final Class<? extends GenericProtocol> aClazz;

    /**
     * Constructs a new instance.
     *
     * @param pClazz the protocol class to instantiate.
     */
    public DefaultProtocolFactory(Class<? extends GenericProtocol> pClazz) {
        aClazz = pClazz;
    }

    @Override
    public GenericProtocol getNewInstance() {
        Constructor<? extends GenericProtocol> vConstructor;
        try {
            vConstructor = aClazz.getDeclaredConstructor();
            // Allows a private or package-private no-argument constructor to be called; without it
            // such constructors fail with IllegalAccessException.
            vConstructor.setAccessible(true);
            return vConstructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | SecurityException
            | IllegalArgumentException | InvocationTargetException pEx) {
            throw new ProtocolConstructionException("Failed to create instance of class:" + aClazz, pEx);
        } catch (NoSuchMethodException pEx) {
            // Reached only when the class declares no no-argument constructor.
            throw new ProtocolConstructionException("Failed to create instance of class:" + aClazz
                + ". Default constructor missing.", pEx);
        }
    }
}
