package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * An icon, e.g. of a product: its identity, name and image file.
 */
public class DataIcon implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the icon. */
    public long aIconId;

    /** When the icon was last updated on the server. */
    public long aIconLastUpdated;

    /** The name of the icon. */
    public String aIconName;

    /** The bytes of the image file. */
    public byte[] aIconFile;

    /**
     * Creates an icon.
     *
     * @param pIconId the server id of the icon
     * @param pIconLastUpdated when the icon was last updated on the server
     * @param pIconName the name of the icon
     * @param pIconFile the bytes of the image file
     */
    public DataIcon(long pIconId, long pIconLastUpdated, String pIconName, byte[] pIconFile) {
        aIconId = pIconId;
        aIconLastUpdated = pIconLastUpdated;
        aIconName = pIconName;
        aIconFile = pIconFile;
    }

    /**
     * @return the server id of the icon
     */
    public long getIconId() {
        return aIconId;
    }

    /**
     * @return when the icon was last updated on the server
     */
    public long getIconLastUpdated() {
        return aIconLastUpdated;
    }

    /**
     * @return the name of the icon
     */
    public String getIconName() {
        return aIconName;
    }

    /**
     * @return the bytes of the image file
     */
    public byte[] getIconFile() {
        return aIconFile;
    }
}
