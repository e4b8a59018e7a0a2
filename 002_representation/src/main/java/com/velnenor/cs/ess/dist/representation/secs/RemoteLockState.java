package com.velnenor.cs.ess.dist.representation.secs;

/**
 * Describes remote lock state for SRU.
 */
public enum RemoteLockState {
    /**
     * Constant names are the serialized values, so order or renaming affects clients.
     */
    NOT_LOCKABLE, UNLOCKED, LOCKED
}
