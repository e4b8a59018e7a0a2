package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A configuration attribute of a TESS service: the value given to a configuration field of the
 * service logic.
 */
public class DataConfigurationAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The value of the attribute. */
    private final Object aAttributeValue;

    /**
     * Creates an attribute.
     *
     * @param pAttributeValue the value of the attribute, a serializable object
     */
    public DataConfigurationAttribute(Object pAttributeValue) {
        aAttributeValue = pAttributeValue;
    }

    /**
     * @return the value of the attribute
     */
    public Object getAttributeValue() {
        return aAttributeValue;
    }
}
