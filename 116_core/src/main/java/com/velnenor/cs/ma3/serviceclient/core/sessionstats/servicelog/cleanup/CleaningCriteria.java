package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup;

/**
 * An interface for things that can determine if a {@link Cleanable} object should be cleaned.
 */
public interface CleaningCriteria {

    /**
     * Determines if the given object should be cleaned.
     * 
     * @param theCleanable
     *            the object to test
     * @return true if the object should be cleaned, false if not
     * @throws CleaningException
     *             if an error happened while running the test
     */
    boolean shouldClean(Cleanable theCleanable) throws CleaningException;

}
