/*
 * Builds GenericChannel objects by reflection from a stored class, calling its constructor that
 * takes one DeviceNode. Every reflective failure is turned into an unchecked
 * ChannelConstructionException naming the class.
 */
package com.velnenor.cs.ma.fc.device.channel;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class is a wrapper for getting new instances of GenericChannels.
 *
 */
public class DefaultChannelFactory implements GenericChannelFactory {

    /**
     * The class must itself declare a constructor taking exactly one DeviceNode, or getNewInstance
     * fails with a wrapped NoSuchMethodException.
     */
    private final Class<? extends GenericChannel> aClazz;

    /**
     * Create a new instance of {@link DefaultChannelFactory}.
     * @param pClazz The implementation of the interface that you want to create an instance of.
     */
    public DefaultChannelFactory(final Class<? extends GenericChannel> pClazz) {
        aClazz = pClazz;
    }

    @Override
    public GenericChannel getNewInstance(DeviceNode pDeviceNode) {
        try {
            // Finds constructors of any access level, but only those declared on aClazz itself,
            // not inherited ones.
            Constructor<? extends GenericChannel> vConstructor =
                aClazz.getDeclaredConstructor(DeviceNode.class);
            // Lets protected or private constructors be called; without it newInstance could throw
            // IllegalAccessException.
            vConstructor.setAccessible(true);
            // Each call creates a new instance; nothing is cached or shared between calls.
            return vConstructor.newInstance(pDeviceNode);
        } catch (InstantiationException pEx) {
            throw new ChannelConstructionException(
                    "(InstantiationException) Failed to create instance of class:" + aClazz, pEx);
        } catch (IllegalAccessException pEx) {
            throw new ChannelConstructionException(
                    "(IllegalAccessException) Failed to create instance of class:" + aClazz, pEx);
        } catch (SecurityException pEx) {
            throw new ChannelConstructionException(
                    "(SecurityException) Failed to create instance of class:" + aClazz, pEx);
        } catch (NoSuchMethodException pEx) {
            throw new ChannelConstructionException(
                    "(NoSuchMethodException) Failed to create instance of class:" + aClazz
                    + ". Constructor (" + pEx.getMessage() + ") missing.", pEx);
        } catch (IllegalArgumentException pEx) {
            throw new ChannelConstructionException(
                    "(IllegalArgumentException) Failed to create instance of class:" + aClazz, pEx);
        } catch (InvocationTargetException pEx) {
            // Covers exceptions thrown inside the channel's own constructor, whose original
            // exception is the cause of the wrapped InvocationTargetException.
            throw new ChannelConstructionException(
                    "(InvocationTargetException) Failed to create instance of class:" + aClazz, pEx);
        }
    }

}
