package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * An identifier: a category (e.g. "TAC8", "CDA", "SoftwareRev") and its value, with an optional
 * description for the client.
 */
public class DataIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The category of the identifier. */
    public String aIdentifierCategory;

    /** The value of the identifier. */
    public String aIdentifierValue;

    /** A description of the identifier for the client, may be <code>null</code>. */
    public String aClientDescription;

    /**
     * Creates an identifier without description.
     *
     * @param pCategory the category
     * @param pValue the value
     */
    public DataIdentifier(String pCategory, String pValue) {
        this(pCategory, pValue, null);
    }

    /**
     * Creates an identifier.
     *
     * @param pCategory the category
     * @param pValue the value
     * @param pClientDescription the description for the client, may be <code>null</code>
     */
    public DataIdentifier(String pCategory, String pValue, String pClientDescription) {
        aIdentifierCategory = pCategory;
        aIdentifierValue = pValue;
        aClientDescription = pClientDescription;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return aIdentifierCategory;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return aIdentifierValue;
    }
}
