package com.velnenor.cs.ess.dist.representation.deviceservice;

/**
 * Kinds of Android version updates.
 */
public enum AndroidVersionUpdateType
{
    /**
     * NA - Constant for not applicable
     */
    NA,
    /**
     * Intermediate - If this is an intermediate AndroidVersion update
     */
    INTERMEDIATE,
    /**
     * Target - If this is the target AndroidVersion update
     */
    TARGET;
}
