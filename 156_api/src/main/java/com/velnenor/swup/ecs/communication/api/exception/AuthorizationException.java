/*
 * Checked exception for a refused login or authorization that can carry reason strings;
 * isPasswordExpired checks those reasons against LoginErrorStatus names to single out password
 * problems.
 */
package com.velnenor.swup.ecs.communication.api.exception;

import com.google.common.collect.ImmutableList;
import com.velnenor.cs.ess.shared.login.LoginErrorStatus;

import java.util.Collections;
import java.util.List;

public class AuthorizationException extends ESSException {

    private static final long serialVersionUID = 1L;
    /**
     * Never null: the message-only constructors set an empty list, and the list constructor stores
     * an immutable copy.
     */
    private final List<String> reasons;

    public AuthorizationException(String message, Throwable cause) {
        super(message, cause);
        reasons = Collections.emptyList();
    }

    public AuthorizationException(String message) {
        super(message);
        reasons = Collections.emptyList();
    }

    public AuthorizationException(String message, List<String> reasons) {
        super(message);
        this.reasons = ImmutableList.copyOf(reasons);
    }

    public List<String> getReasons() {
        return reasons;
    }

    /**
     * True only when the reasons contain the name of EXPIRED_PASSWORD or FORCE_CHANGE, so it is
     * always false after a constructor without reasons.
     */
    public boolean isPasswordExpired() {
       if (reasons.contains(LoginErrorStatus.EXPIRED_PASSWORD.name()) ||
            reasons.contains(LoginErrorStatus.FORCE_CHANGE.name())) {
           return true;
       } else {
           return false;
       }
    }
}
