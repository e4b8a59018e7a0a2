package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * Further criteria of a search for main scripts by identifiers; the client sends none.
 */
public class DataMainScriptSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;
}
