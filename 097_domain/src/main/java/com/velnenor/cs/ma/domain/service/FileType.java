package com.velnenor.cs.ma.domain.service;

/**
 * Interface to signal versioning
 */
public interface FileType
{
    /**
     * Gets a string representation of this filetype
     * 
     * @return the string representation
     */
    String getAsString();

    /*
     * Required to be able to use this class as a HashMap key.
     */
    boolean equals(Object other);
    
    /*
     * Required to be able to use this class as a HashMap key.
     */
    int hashCode();
}
