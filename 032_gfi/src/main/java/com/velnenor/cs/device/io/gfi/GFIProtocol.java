/*
 * Declares the operations a GFI device protocol offers on top of GenericProtocol: reading
 * identification strings, streaming flash data, erasing user data and shutting down. Every method
 * takes the GenericChannel as an argument, so the interface holds no connection state of its own,
 * and each method may throw IOException.
 */
package com.velnenor.cs.device.io.gfi;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Protocol for GFI devices.
 * Derives from {@link GenericProtocol}.
 */
public interface GFIProtocol extends GenericProtocol {
    /**
     * Interface fields are implicitly public, static and final, so the explicit final has no extra
     * effect.
     */
    final String IDENTIFIER_DEVICEID = "deviceid";
    final String IDENTIFIER_MODEL = "model";
    final String IDENTIFIER_APPSW_ID = "appswid";
    final String IDENTIFIER_APPSW_VERSION = "appswversion";
    final String IDENTIFIER_HWID = "hwid";

    final int DEFAULT_READ_TIMEOUT = 30000;

    final byte STATUS_OK = 0x0;
    /**
     * 0x64 is 100 in decimal, which matches the name of the constant.
     */
    final byte STATUS_PROGRESS_100 = 0x64;
    /**
     * FILETYPE_GENERIC is an int, like the type parameter of openFlashStream, while the status
     * constants are bytes.
     */
    final int FILETYPE_GENERIC = 0x01;

    public String getDeviceId(GenericChannel channel) throws IOException;

    public String getHWId(GenericChannel channel) throws IOException;

    public String getModel(GenericChannel channel) throws IOException;

    public String getAppSWId(GenericChannel channel) throws IOException;

    public String getAPPSWVersion(GenericChannel channel) throws IOException;

    public int openFlashStream(GenericChannel channel, int type) throws IOException;

    public void writeFlashStream(GenericChannel channel, byte[] data) throws IOException;

    public void closeFlashStream(GenericChannel channel) throws IOException;

    public void eraseUserData(GenericChannel channel) throws IOException;

    public int shutdown(GenericChannel channel) throws IOException;

}
