package com.velnenor.cs.ma.fc.core.adapter.service;

/**
 * CoreCallException code definitions
 */
class CoreCallException extends Exception {
    private static final long serialVersionUID = 1L;
    /** Undefined exception code */
    public static final int EXCEPTION_CODE_UNKNOWN = -1;
    /** Server has replied with an error */
    public static final int EXCEPTION_CODE_SERVER_ERROR = 1;
    /** Local database has thrown an error */
    public static final int EXCEPTION_CODE_LOCALDB_ERROR = 2;
    /** Server is busy */
    public static final int EXCEPTION_CODE_SERVER_BUSY = 3;

    /**
     * Starts as EXCEPTION_CODE_UNKNOWN, but the only constructor always overwrites it with the
     * caller's code.
     */
    private int aExceptionCode = EXCEPTION_CODE_UNKNOWN;
    private final String aUserMessageTitle;
    private final String aUserMessage;

    /**
     * Both user message fields are always null here, so callers must work from the exception code
     * alone.
     */
    public CoreCallException(final int aExceptionCode) {
        super();
        this.aExceptionCode = aExceptionCode;
        this.aUserMessageTitle = null;
        this.aUserMessage = null;
    }

    /**
     * Returns the code that represents this exception
     * @return exception code
     */
    public int getExceptionCode() {
        return aExceptionCode;
    }

    public String getUserMessageTitle() {
        return aUserMessageTitle;
    }

    public String getUserMessage() {
        return aUserMessage;
    }

}
