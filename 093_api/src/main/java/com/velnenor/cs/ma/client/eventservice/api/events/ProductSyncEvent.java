/*
 * Carries the cause tied to a product sync, as one of three Cause values: a timed update, an
 * unsupported product or a faulty product in service.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class ProductSyncEvent extends AbstractEvent {

    public enum Cause {
        TIMED_UPDATE,
        UNSUPPORTED_PRODUCT,
        FAULTY_PRODUCT_IN_SERVICE
    }

    private Cause aCause;

    public ProductSyncEvent(Cause pCause) {
        aCause = pCause;
    }

    public Cause getCause() {
        return aCause;
    }
}
