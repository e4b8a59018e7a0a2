/*
 * Exposes the memstick driver to Java through native methods; the factory makes a new instance per
 * call, and synchronized methods serialize open, read, send and close on each instance.
 */
package com.velnenor.cs.memstick.win32.x86.impl;

import com.velnenor.cs.memstick.api.MemstickNative;

import java.io.IOException;

/**
 * Implementation of {@link MemstickNative} interface containing native method calls to memstick driver.
 */
public class NativeLayerImpl implements MemstickNative {

    /**
     * Not synchronized, unlike the other methods.
     */
    @Override
    public native String[] getInsertedRemovebleDiskList();

    @Override
    public synchronized native void open(String disk) throws IOException;

    @Override
    public synchronized native byte[] readBuffer(String str, int l1, int l2) throws IOException;

    @Override
    public synchronized native boolean sendData(String str, byte[] b, long l);

    @Override
    public synchronized native boolean close(String str);

}
