/*
 * Collects user agent key/value pairs in a map. add rejects a null key but accepts a null value,
 * and getValues returns the live map rather than a copy.
 */
package com.velnenor.cs.ma.fc.core.login;

import java.util.HashMap;

public class UserAgentProperties {
    
    private final HashMap<String, String> aMap;

    public UserAgentProperties() {
        aMap = new HashMap<String, String>();
    }
    
    public void add(String aKey, String aValue) {
        if (aKey == null) {
            throw new IllegalArgumentException("Not null");
        }
        aMap.put(aKey, aValue);
    }
    
    public HashMap<String, String> getValues() {
        return aMap;
    }
}
