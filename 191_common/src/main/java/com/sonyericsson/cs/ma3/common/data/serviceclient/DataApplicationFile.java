package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A file of an installed application: its name, path and version.
 */
public class DataApplicationFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the file. */
    public String aName;

    /** The path of the file, relative to the application. */
    public String aPath;

    /** The version of the file. */
    public String aVersion;

    /**
     * Creates an application file.
     *
     * @param pName the name of the file
     * @param pPath the path of the file, relative to the application
     * @param pVersion the version of the file
     */
    public DataApplicationFile(String pName, String pPath, String pVersion) {
        aName = pName;
        aPath = pPath;
        aVersion = pVersion;
    }
}
