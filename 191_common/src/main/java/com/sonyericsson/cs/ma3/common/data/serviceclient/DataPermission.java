package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A permission of a user: an action allowed on an element, e.g. "write" on "stats".
 */
public class DataPermission implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The tag of the element. */
    private final String aElementTag;

    /** The tag of the action. */
    private final String aActionTag;

    /**
     * Creates a permission.
     *
     * @param pElementTag the tag of the element
     * @param pActionTag the tag of the action
     */
    public DataPermission(String pElementTag, String pActionTag) {
        aElementTag = pElementTag;
        aActionTag = pActionTag;
    }

    /**
     * @return the tag of the element
     */
    public String getElementTag() {
        return aElementTag;
    }

    /**
     * @return the tag of the action
     */
    public String getActionTag() {
        return aActionTag;
    }
}
