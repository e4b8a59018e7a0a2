/*
 * Key/value pair for one service config entry, with the key bound for JAXB.
 */
package com.velnenor.swup.ecs.communication.api.service;

import javax.xml.bind.annotation.XmlElement;

/**
 * This class represent service config from ESS.
 */
public class ECSServiceConfigEntryRepresentation {

    private String stringKey;
    private String value;

    public ECSServiceConfigEntryRepresentation(String stringKey, String value) {
        this.stringKey = stringKey;
        this.value = value;
    }

    /**
     * JAXB uses the element name stringvaluekey for the key and marks it required.
     */
    @XmlElement(name = "stringvaluekey", required = true)
    public String getStringKey() {
        return stringKey;
    }

    public void setStringKey(String stringKey) {
        this.stringKey = stringKey;
    }

    /**
     * Only the key has a setter; the value stays as the constructor set it.
     */
    public String getValue() {
        return value;
    }
}
