package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;

/**
 * Immutable pair of a time value and a message describing one execution event.
 */
class ExecutionInfoImpl implements ExecutionInfo {

    private final long aTime;
    private final String aMessage;

    ExecutionInfoImpl(long aTime, String aMessage) {
        this.aTime = aTime;
        this.aMessage = aMessage;
    }

    public long getTime() {
        return aTime;
    }

    public String getMessage() {
        return aMessage;
    }
}
