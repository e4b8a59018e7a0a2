package com.velnenor.cs.generic.lock;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A simple lock that can be used to make sure that only one instance is running.
 *
 */
public class SingleInstanceLock {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private File aLockFile;
    private FileChannel aChannel;
    private FileLock aLock;

    /**
     * Creates a new SingleInstanceLock that will use the specified file as lock file.
     *
     * @param pLockFile The lock file.
     */
    public SingleInstanceLock(File pLockFile) {
        aLockFile = pLockFile;
    }

    /**
     * Creates a new SingleInstanceLock that will use the specified file as lock file.
     *
     * @param pLockFileName The name of the lock file.
     */
    public SingleInstanceLock(String pLockFileName) {
        this(new File(pLockFileName));
    }

    /**
     * Tries to obtain the lock so that only one instance can run.
     * This is a non-blocking operation and could be called multiple times without any risk for a hang.
     *
     * @return True if the lock could be obtained.
     */
    public boolean lock() {
        if (aLock != null && aLock.isValid()) {
            aLogger.debug("Already locked");
            return false;
        }
        try {
            // A new RandomAccessFile and channel are opened on every call that does not already
            // hold the lock, replacing any earlier channel reference.
            aChannel = new RandomAccessFile(aLockFile, "rw").getChannel();
            try {
                // tryLock returns null, without blocking, when another process holds the lock.
                aLock = aChannel.tryLock();
            }
            catch (OverlappingFileLockException e) {
                aLogger.debug("Already locked");
                aLogger.trace(e);
                // The channel just opened is closed again on every failure path, so a failed
                // attempt leaves no open file.
                unlock();
                return false;
            }
            if (aLock == null) {
                // Already locked!
                unlock();
                return false;
            }
            // Make sure it will be unlocked when the vm exits.
            Runtime.getRuntime().addShutdownHook(new Thread() {

                @Override
                public void run() {
                    unlock();
                    try {
                        // The lock file is deleted only at JVM shutdown, after the lock is
                        // released.
                        aLockFile.delete();
                    }
                    catch (Exception e) {
                        aLogger.debug("Failed to delete lock file, ignoring");
                        aLogger.trace(e);
                    }
                }
            });

        }
        catch (Exception e) {
            // Already locked, this also happens.
            aLogger.debug("Exception when trying to lock");
            aLogger.trace(e);
            unlock();
            return false;
        }
        return true;
    }

    /**
     * Unlocks the lock.
     */
    public void unlock() {
        try {
            // Both steps catch every exception, so unlock can be called several times, or after a
            // failed lock, without throwing.
            if (aLock.isValid()) {
                aLock.release();
            }
        }
        catch (Exception e) {
            // Already for some reason unlocked
            aLogger.debug("Exception when trying to unlock");
            aLogger.trace(e);
        }
        try {
            aChannel.close();
        }
        catch (Exception e) {
            // Already for some reason closed
            aLogger.debug("Exception when trying close channel");
            aLogger.trace(e);
        }
    }
}
