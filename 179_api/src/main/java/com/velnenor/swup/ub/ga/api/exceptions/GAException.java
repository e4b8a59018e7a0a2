package com.velnenor.swup.ub.ga.api.exceptions;

/**
 * GA Exception. Exception thrown when something goes wrong.
 */
public class GAException extends Exception {

    /**
     * The class is Serializable through Exception; the version stays fixed unless the serialized
     * form changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * GA Exception.
     * 
     * @param e
     *            a exception message.
     */
    public GAException(String e) {
        // Only a message is kept; use the two-argument constructor to keep the underlying failure
        // as the cause.
        super(e);
    }

    /**
     * GA Exception.
     * 
     * @param e
     *            the exception message.
     * @param cause
     *            the {@link Throwable} object associated to the throw.
     */
    public GAException(String e, Throwable cause) {
        super(e, cause);
    }

}
