/*
 * Exception for product synchronization failures, passing an Eclipse IStatus and a user message to
 * EmmaException.
 */
package com.velnenor.cs.ma.download.product;

import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

public class ProductSynchException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only the product package creates it.
     */
    ProductSynchException(IStatus status, String userMessage) {
        super(status, userMessage);
    }
}
