package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A property of a file: a category name (e.g. "RevisionIdentifier") and a value.
 */
public class DataFileProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The category name of the property. */
    public String aFilePropertyCategoryName;

    /** The value of the property. */
    public String aFilePropertyValue;

    /**
     * Creates a property.
     *
     * @param pFilePropertyCategoryName the category name of the property
     * @param pFilePropertyValue the value of the property
     */
    public DataFileProperty(String pFilePropertyCategoryName, String pFilePropertyValue) {
        aFilePropertyCategoryName = pFilePropertyCategoryName;
        aFilePropertyValue = pFilePropertyValue;
    }

    /**
     * @return the category name of the property
     */
    public String getFilePropertyCategoryName() {
        return aFilePropertyCategoryName;
    }

    /**
     * @return the value of the property
     */
    public String getFilePropertyValue() {
        return aFilePropertyValue;
    }
}
