package com.velnenor.cs.device.io.generic.identification;

import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.util.Collections;
import java.util.List;

/**
 * Contains identifiers and any exception that occurred during identification.
 */
public class IdentificationResult implements IIdentificationResult {

    private final List<Identifier> aIdentifiers;
    private final GenericIdentificationTracking aTracking;
    private Exception aException;
    // -9999 marks a result code that has not been set yet
    private int aResultCode = -9999;

    /**
     * Constructs a new instance.
     *
     * @param pIdentifiers The identifiers.
     * @param pTracking Trackers data from the identification.
     * @param pException The exception that occurred during the identification.
     */
    public IdentificationResult(List<Identifier> pIdentifiers,
            GenericIdentificationTracking pTracking, Exception pException) {
        // Leaves the result code at -9999, the same "not set" marker the field starts with.
        this(pIdentifiers, pTracking, pException,
             -9999);
    }

    /**
     * Constructs a new instance.
     *
     * @param pIdentifiers The identifiers.
     * @param pTracking Trackers data from the identification.
     * @param pException The exception that occurred during the identification.
     * @param pResult The initial result code.
     */
    public IdentificationResult(List<Identifier> pIdentifiers,
        GenericIdentificationTracking pTracking, Exception pException, int pResult) {
        aIdentifiers = pIdentifiers;
        aTracking = pTracking;
        aException = pException;
        aResultCode = pResult;
    }

    @Override
    public List<Identifier> getIdentifiers() {
        // The view is read-only for callers, but later changes to the list passed in still show
        // through it. A null list fails here, not in the constructor.
        return Collections.unmodifiableList(aIdentifiers);
    }

    @Override
    public GenericIdentificationTracking getTracking() {
        return aTracking;
    }

    @Override
    public boolean isOK() {
        // Success means only that no exception is recorded. The result code is not consulted.
        if (aException == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCanceled() {
        // A cancel counts as a failure too, since isOK is false whenever any exception is set.
        return aException instanceof UserCanceledException;
    }

    @Override
    public Exception getException() {
        return aException;
    }

    @Override
    public void setException(Exception pException) {
        // First exception wins: once one is set, later calls are ignored, so the root cause is
        // kept.
        if (aException == null) {
            aException = pException;
        }
    }

    @Override
    public int getResultCode() {
        return aResultCode;
    }

    @Override
    public void setResultCode(int pCode) {
        // Only overwrite a success or not yet set result code
        if (aResultCode == 0
            || aResultCode == -9999) {
            // Once a code other than 0 or -9999 is stored it sticks, so later successes cannot
            // mask an earlier error code.
            aResultCode = pCode;
        }
    }
}
