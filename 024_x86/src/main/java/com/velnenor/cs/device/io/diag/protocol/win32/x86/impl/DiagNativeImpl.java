package com.velnenor.cs.device.io.diag.protocol.win32.x86.impl;

import com.velnenor.cs.device.io.diag.DiagException;
import com.velnenor.cs.device.io.diag.protocol.api.DiagCallbackHandler;
import com.velnenor.cs.device.io.diag.protocol.api.DiagNative;

/**
 * All methods are bound to the QLibWrapper library, which must be loaded before the first call or
 * it throws UnsatisfiedLinkError.
 */
public class DiagNativeImpl implements DiagNative {

    /**
     * Takes a 1-based port number; the returned int is the id passed as aTransId or aPortId to the
     * other methods.
     */
    @Override
    public native int open(int aDevicePort1Based);

    @Override
    public native int setSPC(int aTransId, String aSPC) throws DiagException;

    @Override
    public native int loadDefinitionFile(int aPortId, String aDLFile)
            throws DiagException;

    @Override
    public native int readNVItemsFromDevice(int aPortId) throws DiagException;

    @Override
    public native void close(int aTransId);

    @Override
    public native byte[] getNVItem(int aTransId, int aNVItemId)
            throws DiagException;

    /**
     * Declared separately from writeNVDataToDevice, which is what pushes data to the device.
     */
    @Override
    public native void setNVItem(int aTransId, int aNVItemId, byte[] aValue)
            throws DiagException;

    @Override
    public native void writeNVDataToDevice(int aTransId) throws DiagException;

    @Override
    public native boolean isPhoneConnected(int aTransId);

    @Override
    public native byte[] sendRawCommand(int aTransId, byte[] aCommandBytes);

    @Override
    public native byte[] getNVItemByEfsFileName(int aPortId, String aEfsFileName)
            throws DiagException;

    @Override
    public native void setNVItemByEfsFileName(int aPortId, String aEfsFileName,
            byte[] aItemBytes) throws DiagException;

    /**
     * Set before registerCallbackSubscription so subscribed events have a handler to reach.
     */
    @Override
    public native void setCallbackHandler(DiagCallbackHandler aCallbackHandler);

    @Override
    public native void registerCallbackSubscription(int aTransId);

    @Override
    public native void unregisterCallbackSubscription(int aTransId);

}
