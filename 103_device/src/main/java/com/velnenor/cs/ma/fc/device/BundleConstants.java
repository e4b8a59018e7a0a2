package com.velnenor.cs.ma.fc.device;

/**
 * Constants for this bundle.
 *
 */
public interface BundleConstants {

    /**
     * The Bundle Symbolic Name.
     */
    String BUNDLE_SYMBOLIC_NAME = "com.velnenor.cs.ma.fc.device";

}
