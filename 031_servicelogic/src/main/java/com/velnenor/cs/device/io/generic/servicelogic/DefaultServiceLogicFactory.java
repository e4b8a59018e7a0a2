package com.velnenor.cs.device.io.generic.servicelogic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Default service logic factory implementation. The constructed service logic must have a
 * constructor without arguments; it may be non-public.
 */
public class DefaultServiceLogicFactory implements GenericServiceLogicFactory {

    private final Class<? extends GenericServiceLogic> aClazz;

    /**
     * @param pClazz
     *        class to instantiate upon creation of new instances.
     */
    public DefaultServiceLogicFactory(Class<? extends GenericServiceLogic> pClazz) {
        aClazz = pClazz;
    }

    @Override
    public GenericServiceLogic getNewInstance() {
        try {
            final Constructor<? extends GenericServiceLogic> vConstructor = aClazz.getDeclaredConstructor();
            // Service logic classes and their no-argument constructors are usually package-private.
            vConstructor.setAccessible(true);
            return vConstructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | SecurityException
                | IllegalArgumentException | InvocationTargetException pEx) {
            throw new ServiceLogicConstructionException("Failed to create instance of class:" + aClazz, pEx);
        } catch (NoSuchMethodException pEx) {
            throw new ServiceLogicConstructionException("Failed to create instance of class:" + aClazz
                    + ". Default constructor missing.", pEx);
        }
    }
}
