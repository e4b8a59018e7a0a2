/*
 * String constants keying an OSGi client event: a topic plus the type, name, details and timestamp
 * entries.
 */
package com.velnenor.cs.ma.fc.domain.statistics;

/**
 * Keys of an OSGi client event.
 * 
 */
public interface OSGiClientEventKey {

    static final String EVENT_TOPIC = "ClientEventTopic";
    static final String EVENT_TYPE = "TYPE";
    static final String EVENT_NAME = "NAME";
    static final String EVENT_DETAILS = "DETAILS";
    static final String EVENT_TIMESTAMP = "TIMESTAMP";
}
