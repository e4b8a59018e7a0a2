package com.velnenor.swup.ecs.communication.api.service;

import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;

/**
 * This class represents a File resource from an abstract service.
 */
public interface ECSFileResourceRepresentation {

    /**
     * Gets the size.
     *
     * @return the size of the file.
     */
    public Long getSize();

    /**
     * Gets the fileKey.
     *
     * @return fileKey.
     */
    public String getFileKey();

    /**
     * Gets the name.
     *
     * @return name.
     */
    public String getName();

    /**
     * Gets the link.
     *
     * @return link.
     */
    public Link getLink();

    /**
     * Gets the content id.
     *
     * @return content id.
     */
    public Long getContentId();

    /**
     * Gets the file id.
     *
     * @return file id.
     */
    public String getFileId();

    /**
     * Gets the file version.
     *
     * @return file version.
     */
    public String getFileVersion();

    /**
     *
     * @return The release state of the file resource.
     */
    public ReleaseState getReleaseState();
}
