package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup;

import java.util.List;

/**
 * The default implementation of a {@link Cleaner}.
 */
public class DefaultCleaner implements Cleaner {

    /**
     * The criteria to use to test what should be cleaned.
     */
    private final CleaningCriteria aCriteria;

    /**
     * Constructs a new default cleaner with the specified criteria object.
     * 
     * @param theCriteria
     *            the cleaning criteria to use
     */
    public DefaultCleaner(CleaningCriteria theCriteria) {
        // The null check happens here so a missing criteria fails at construction, not later
        // inside doClean.
        if (theCriteria == null) {
            throw new IllegalArgumentException("criteria cannot be null");
        }
        aCriteria = theCriteria;
    }

    @Override
    public void doClean(List<Cleanable> theCleanables) throws CleaningException {
        // Order follows the list. The first CleaningException from shouldClean or clean stops the
        // loop, and the remaining objects are not cleaned.
        for (Cleanable cleanable : theCleanables) {
            if (aCriteria.shouldClean(cleanable)) {
                cleanable.clean();
            }
        }
    }
}
