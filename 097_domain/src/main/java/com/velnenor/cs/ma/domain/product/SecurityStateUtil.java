package com.velnenor.cs.ma.domain.product;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import java.util.Optional;

/**
 * Utility class to provide some simple support for {@link SecurityStateType}.
 */
public class SecurityStateUtil {

    /**
     * Eagerly created singleton; the class holds no state, and isSSTProtoType is static, so the
     * instance is not needed to call it.
     */
    private static SecurityStateUtil aInstance = new SecurityStateUtil();

    /**
     * Note: Constructor is private, use {@link #getInstance()}.
     */
    private SecurityStateUtil() {

    }

    /**
     * Gets an instance of the security state from the security state type.
     *
     * @return - an instance.
     */
    public static SecurityStateUtil getInstance() {
        return aInstance;
    }

    /**
     * Checks from a security state if it is a prototype or not.
     *
     * @param pSecurityStateType - the security state type to check.
     *
     * @return - true if the security state type is prototype.
     * @return - false if the security state type is not prototype.
     * @return - null if the security state type is unknown, meaning it is a new value.
     */
    public static Boolean isSSTProtoType(Optional<SecurityStateType> pSecurityStateType) {
        // Returns null rather than false, so callers can tell an unknown security state from a
        // non-prototype one; unboxing the result without a null check throws NullPointerException.
        if (!pSecurityStateType.isPresent()) {
            return null;
        }
        // Only DEVELOPMENT counts as prototype; every other present value gives false.
        return SecurityStateType.DEVELOPMENT.equals(pSecurityStateType.get());
    }
}
