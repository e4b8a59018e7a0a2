/*
 * Checked exception for bundle repository failures, carrying a message, a wrapped cause, or both;
 * callers must catch or declare it.
 */
package com.velnenor.swup.ma.client.bundle.repo;

public class BundleRepoException extends Exception {

    private static final long serialVersionUID = 1L;

    public BundleRepoException(String message) {
        super(message);
    }

    public BundleRepoException(Throwable cause) {
        super(cause);
    }

    public BundleRepoException(String message, Throwable cause) {
        super(message, cause);
    }
}
