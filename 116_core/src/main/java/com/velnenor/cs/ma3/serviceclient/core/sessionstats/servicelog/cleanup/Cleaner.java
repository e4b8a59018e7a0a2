package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup;

import java.util.List;

/**
 * An interface for classes that can perform cleaning on a list of {@link Cleanable} objects.
 */
public interface Cleaner {

    /**
     * Performs cleaning on all the objects in the list.
     * 
     * @param theCleanables
     *            the objects to clean
     * @throws CleaningException
     *             if an error happened while cleaning
     */
    void doClean(List<Cleanable> theCleanables) throws CleaningException;

}
