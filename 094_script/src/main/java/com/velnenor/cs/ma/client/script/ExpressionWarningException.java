/*
 * Checked exception that gathers warnings keyed by parameter name. A caller can add several
 * warnings before throwing, and a handler reads them back per key or as the whole live map, which
 * is returned without a copy.
 */
package com.velnenor.cs.ma.client.script;

import java.util.Hashtable;

public class ExpressionWarningException extends Exception {
    private static final long serialVersionUID = 1L;

    private Hashtable<String, String> vParameterWarningMap;

    public ExpressionWarningException() {
        this(null);
    }

    public ExpressionWarningException(final String aMsg) {
        super(aMsg);
        vParameterWarningMap = new Hashtable<String, String>();
    }

    /**
     * A second warning for a key is appended after a comma and space, so adding "a" then "b" under
     * one key stores "a, b". Hashtable rejects a null key or warning with NullPointerException.
     */
    public void addWarning(final String aKey, final String aWarning) {
        if (vParameterWarningMap.containsKey(aKey)) {
            final String vOldWarning = vParameterWarningMap.get(aKey);
            final String vNewWarning = vOldWarning + ", " + aWarning;
            vParameterWarningMap.put(aKey, vNewWarning);
        } else {
            vParameterWarningMap.put(aKey, aWarning);
        }
    }

    public String getWarning(final String aKey) {
        return vParameterWarningMap.get(aKey);
    }

    public int size() {
        return vParameterWarningMap.size();
    }

    public Hashtable<String, String> getMap() {
        return vParameterWarningMap;
    }
}
