package com.velnenor.cs.ess.dist.representation.secs;

/**
 * Describes ProdModeType. Used as a XML representation object for {@link SignedRemoteUnlockRequest}.
 */
public enum ProdModeType {
    /**
     * Constant names are what appear in the XML, so renaming one changes the wire value.
     */
    TEST, LIVE
}
