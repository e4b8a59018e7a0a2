package com.velnenor.cs.device.io.servicelogic.repo;

import java.net.URL;

import org.osgi.framework.Version;

/**
* Describes a service logic bundle.
* This class is designed to be immutable, i.e. providing only read access to
* the bundle it represents.
*/
public interface ServiceLogicBundle {

    /**
     * The symbolic name of the bundle. The symbolic name of a bundle has
     * the same format as a Java package.
     */
    String getSymbolicName();

    /**
     * The version of the bundle.
     */
    Version getVersion();

    /**
    * The URL of the binary artifact of the service logic OSGi bundle.
    */
    URL getArtifactURL();

}
