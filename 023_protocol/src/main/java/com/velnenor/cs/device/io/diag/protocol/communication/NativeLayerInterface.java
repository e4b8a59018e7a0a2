/*
 * A contract for native diagnostic operations. open turns flags into an int, and every other
 * method except setCallbackHandler takes an int handle. NV items are read or written either by
 * number or by an EFS file name string, and raw byte commands can be sent.
 */
package com.velnenor.cs.device.io.diag.protocol.communication;

import com.velnenor.cs.device.io.diag.DiagException;

/**
 * Basic interface towards a native library.
 */
public interface NativeLayerInterface {

    int open(int aFlags);

    int setSPC(int aHandle, String aSPCCode) throws DiagException;

    int loadDefinitionFile(int aHandle, String aFileName) throws DiagException;

    int readNVItemsFromDevice(int aHandle) throws DiagException;

    void close(int aHandle);

    byte[] getNVItem(int aHandle, int aItem) throws DiagException;

    byte[] getNVItemByEfsFileName(int aHandle, String aItem) throws DiagException;

    void setNVItem(int aHandle, int aItem, byte[] aValue) throws DiagException;

    void setNVItemByEfsFileName(int aHandle, String aItem, byte[] aValue) throws DiagException;

    void writeNVDataToDevice(int aHandle) throws DiagException;

    boolean isPhoneConnected(int aHandle);

    byte[] sendRawCommand(int aHandle, byte[] aValue) throws DiagException;

    /**
     * Supplies the DiagCallbackHandler that receives asynchronous data through its handleCallback
     * method; it takes no handle, unlike the subscription calls below.
     */
    void setCallbackHandler(DiagCallbackHandler aCallbackHandler) throws DiagException;

    void registerCallbackSubscription(int aHandle) throws DiagException;

    void unregisterCallbackSubscription(int aHandle) throws DiagException;
}
