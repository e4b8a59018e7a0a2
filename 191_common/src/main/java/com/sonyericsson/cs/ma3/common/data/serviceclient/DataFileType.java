package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A type of files (a system tag): its tag and name.
 */
public class DataFileType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The tag. */
    public String aTag;

    /** The name. */
    public String aName;

    /**
     * Creates the system tag.
     *
     * @param pTag the tag
     * @param pName the name
     */
    public DataFileType(String pTag, String pName) {
        aTag = pTag;
        aName = pName;
    }
}
