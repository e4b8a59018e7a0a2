/*
 * Checked exception whose message is the condition name passed in.
 */
package com.velnenor.cs.ma.client.script;

public class IncosistentConditionException extends Exception {
    private static final long serialVersionUID = 1L;

    public IncosistentConditionException(final String ConditionName) {
        super(ConditionName);
    }

}
