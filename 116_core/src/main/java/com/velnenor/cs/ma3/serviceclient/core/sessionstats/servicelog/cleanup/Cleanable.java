package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup;

/**
 * An interface for things that can be cleaned.
 */
public interface Cleanable {

    /**
     * Performs cleaning on this object.
     * 
     * @throws CleaningException
     */
    void clean() throws CleaningException;

    /**
     * Gets an object by reference cast to the given class.
     * 
     * @param theClass
     *            the class to cast the object reference to.
     * @return an instance of theClass or null if no such object reference can be cast to the class.
     */
    Object getAdapter(Class theClass);

}
