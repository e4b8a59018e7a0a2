/*
 * Holds the module's bundle symbolic name as one shared string constant.
 */
package com.velnenor.cs.ma.fc.localdb.internal;

public interface LocalDbConstants {

	String BUNDLE_SYMBOLIC_NAME = "com.velnenor.cs.ma.fc.localdb";
}
