package com.velnenor.cs.device.io.diag.protocol.utils;

import com.velnenor.cs.device.io.diag.DiagException;
import com.velnenor.cs.device.io.diag.protocol.communication.DiagCallbackHandler;
import com.velnenor.cs.device.io.diag.protocol.communication.NativeLayerInterface;

/**
 * This is the interface towards the native library.
 */
public class NativeLayerImpl implements NativeLayerInterface {
    /**
     * @see NativeLayerInterface
     */
    @Override
    public native int open(int aFlags);

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native int setSPC(int aHandle, String aSPCCode) throws DiagException;

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native int loadDefinitionFile(int aHandle, String aFileName) throws DiagException;

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native int readNVItemsFromDevice(int aHandle) throws DiagException;

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native void close(int aHandle);

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native byte[] getNVItem(int aHandle, int aItem) throws DiagException;

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native void setNVItem(int aHandle, int aItem, byte[] aValue) throws DiagException;

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native void writeNVDataToDevice(int aHandle) throws DiagException;

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native boolean isPhoneConnected(int aHandle);

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native byte[] sendRawCommand(int aHandle, byte[] aRawCommand);

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native byte[] getNVItemByEfsFileName(int aHandle, String aPath) throws DiagException;

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native void setNVItemByEfsFileName(int aHandle, String aPath, byte[] aValue) throws DiagException;

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native void setCallbackHandler(DiagCallbackHandler aCallbackHandler);


    /**
     * @see NativeLayerInterface
     */
    @Override
    public native void registerCallbackSubscription(int aHandle);

    /**
     * @see NativeLayerInterface
     */
    @Override
    public native void unregisterCallbackSubscription(int aHandle);
}
