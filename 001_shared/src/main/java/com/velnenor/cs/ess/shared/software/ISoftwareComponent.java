package com.velnenor.cs.ess.shared.software;

/**
 * Represents a software package.
 * Implementation may contain additional data such as description of the software package or if the software
 * package needs to be manually downloaded.
 */
public interface ISoftwareComponent {
    /**
     * Returns the type of the software package.
     *
     * @return the type of a software package
     */
    SoftwareComponentType getType();

    /**
     * Returns the part id of the software package.
     *
     * @return the part id
     */

    String getPartId();

    /**
     * Returns the version of the software package.
     *
     * @return the version
     */
    String getVersion();

}
