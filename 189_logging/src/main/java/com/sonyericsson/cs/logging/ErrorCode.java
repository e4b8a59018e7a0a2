package com.sonyericsson.cs.logging;

/**
 * An error code that a log entry can carry. Each part keeps its known codes in an enum that
 * implements this interface, e.g. {@code CoreErrorCodes.EC_A7_000}.
 */
public interface ErrorCode {

    /**
     * Gets the name of the error code as it is written to the log.
     *
     * @return The name of the code.
     */
    String name();
}
