package com.velnenor.cs.ma.fc.localdb;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Prevents multiple threads to read/write to the same table on the database.
 * 
 */
public class ScriptLock {
    /**
     * A single static lock shared across the process, so every caller of getReadLock and
     * getWriteLock coordinates on the same pair.
     */
    private static final ReentrantReadWriteLock aSynchLock = new ReentrantReadWriteLock();
    
    private ScriptLock() {
        // private to prevent instantiation.
    }

    /**
     * Retrieves the write lock.
     *
     * @return write lock.
     */
    public static ReentrantReadWriteLock.WriteLock getWriteLock() {
        return aSynchLock.writeLock();
    }
    
    /**
     * Retrieves read lock object.
     *
     * @return read lock
     */
    public static ReentrantReadWriteLock.ReadLock getReadLock() {
        return aSynchLock.readLock();
    }
}
