package com.sonyericsson.cs.ma3.common.data.ng;

/**
 * The types of the resources in the generated storage; each type is a directory of its own.
 */
public enum ResourceTypes {
    /** The results of script (service) searches. */
    SCRIPT_SEARCH("scriptsearch"),
    /** The parts of software files. */
    FILE("file"),
    /** The static data. */
    STATICDATA("staticdata"),
    /** The products. */
    PRODUCT("product"),
    /** The files of applications. */
    APPLICATIONFILE("applicationfile"),
    /** The meta data of installers. */
    INSTALLSYNC("installsync"),
    /** The meta data of applications. */
    APPSYNC("appsync"),
    /** The AT command sets of models. */
    ATCOMMANDS("atcommands");

    /** The name of the directory of the type. */
    private final String aDirectoryName;

    private ResourceTypes(String pDirectoryName) {
        aDirectoryName = pDirectoryName;
    }

    /**
     * @return the name of the directory of the type
     */
    public String getDirectoryName() {
        return aDirectoryName;
    }
}
