/*
 * Pairs a name and a type string, both set once at construction and never checked, so either may
 * be null.
 */
package com.velnenor.cs.ma.domain.security;

public class SecurityState {

    private final String aName;
    private final String aType;

    public SecurityState(String pName, String pType) {
        aName = pName;
        aType = pType;
    }

    public String getName() {
        return aName;
    }

    public String getType() {
        return aType;
    }
}
