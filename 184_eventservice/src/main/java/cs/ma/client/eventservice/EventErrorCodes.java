package cs.ma.client.eventservice;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes used in the event service component.
 */
public enum EventErrorCodes implements ErrorCode {
    
    /**
     * The only code this component defines.
     */
    EC_C6_000;

}
