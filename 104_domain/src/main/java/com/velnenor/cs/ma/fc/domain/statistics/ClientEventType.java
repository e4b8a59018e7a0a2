/*
 * Names each kind of client event as a string constant, so the kinds can serve as compile-time
 * constants such as switch case labels.
 */
package com.velnenor.cs.ma.fc.domain.statistics;

/**
 * Client event types.
 * 
 */
public interface ClientEventType {

    static final String USAGE = "usage";
    static final String ERROR_CODE_COUNT = "errorCodeCount";
    static final String PERFORMANCE = "performance";
    static final String DOWNLOAD_EXCEPTION = "downloadException";

}
