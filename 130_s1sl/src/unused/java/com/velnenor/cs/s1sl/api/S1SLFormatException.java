package com.velnenor.cs.s1sl.api;

/**
 * S1SL format exception. If S1SLServiceInterface throws this exception then a
 * error has occurred during the call.
 */
public class S1SLFormatException extends Exception {
    /**
     * Fixed at 1 so serialized instances stay compatible until the class shape changes on purpose.
     */
    public static final long serialVersionUID = 1;

    /**
     * Constructs a new S1SLFormatException with the specified detail message.
     * 
     * @param message
     *            - the detail message
     */
    public S1SLFormatException(String message) {
        super(message);
    }
}
