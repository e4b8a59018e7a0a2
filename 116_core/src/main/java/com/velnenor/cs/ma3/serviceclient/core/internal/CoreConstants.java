package com.velnenor.cs.ma3.serviceclient.core.internal;

/**
 * Constants across modules in the Core OSGi Bundle
 */
public interface CoreConstants {

    /** The symbolic name of the Core bundle */
    public static final String BUNDLE_SYMBOLIC_NAME = "com.velnenor.cs_ma3_client_sc";
}
