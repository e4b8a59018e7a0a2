package com.velnenor.cs.ma.fc.core.adapter.internal;

/**
 * Contains constants that are used by the plug-in.
 */
public interface CoreAdapterConstants
{
    /** Bundle symbolic name. */
    String BUNDLE_SYMBOLIC_NAME = "com.velnenor.cs.ma.fc.core.adapter";
}
