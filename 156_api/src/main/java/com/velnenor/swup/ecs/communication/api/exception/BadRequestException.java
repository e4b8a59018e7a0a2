/*
 * Checked exception for a rejected request, with an optional list of reason strings that callers
 * read back.
 */
package com.velnenor.swup.ecs.communication.api.exception;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

public class BadRequestException extends ESSException {

    private static final long serialVersionUID = 1L;
    private final List<String> reasons;

    public BadRequestException(String message) {
        super(message);
        reasons = Collections.emptyList();
    }

    /**
     * Guava's copyOf takes an immutable copy, so later edits to the caller's list are not seen; a
     * null list or null element throws.
     */
    public BadRequestException(String message, List<String> reasons) {
        super(message);
        this.reasons = ImmutableList.copyOf(reasons);
    }

    public List<String> getReasons() {
        return reasons;
    }
}
