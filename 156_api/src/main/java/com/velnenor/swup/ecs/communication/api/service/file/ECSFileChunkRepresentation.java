/*
 * Read-only view of one file chunk: its number, size, MD5 and link.
 */
package com.velnenor.swup.ecs.communication.api.service.file;

import com.velnenor.cs.ma.domain.service.Link;

public interface ECSFileChunkRepresentation {
    Long getSize();

    String getContentMD5();

    Link getLink();

    Long getChunkNumber();

    String toString();
}
