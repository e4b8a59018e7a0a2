package com.velnenor.cs.ma.download.product;

import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

/**
 * Custom exception used to signal errors when synchronizing product
 * information.
 *
 */
public class ProductSynchException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only classes in this package can raise it. The status carries the
     * technical cause and the message is shown to the user.
     */
    ProductSynchException(IStatus pStatus, String pLocalizedMessage) {
        super(pStatus, pLocalizedMessage);
    }
}
