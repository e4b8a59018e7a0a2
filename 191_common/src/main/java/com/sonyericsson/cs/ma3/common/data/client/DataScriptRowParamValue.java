package com.sonyericsson.cs.ma3.common.data.client;

import java.io.Serializable;

/**
 * One parameter of a script row: its name and value.
 */
public class DataScriptRowParamValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the parameter. */
    public String aParamName;

    /** The value of the parameter. */
    public String aParamValue;

    /**
     * Creates a parameter value.
     *
     * @param pParamName the name of the parameter
     * @param pParamValue the value of the parameter
     */
    public DataScriptRowParamValue(String pParamName, String pParamValue) {
        aParamName = pParamName;
        aParamValue = pParamValue;
    }
}
