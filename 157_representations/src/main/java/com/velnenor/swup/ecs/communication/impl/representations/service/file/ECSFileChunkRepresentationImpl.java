/*
 * Holds one chunk of a file: its size, its MD5 string, the Link to fetch it and its chunk number.
 * All four are fixed at construction because the class has no setters.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.file;

import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;

public class ECSFileChunkRepresentationImpl implements ECSFileChunkRepresentation {

    private Link aLink;
    private Long aSize;
    private String aContentMD5;
    private Long aChunkNumber;

    /**
     * Size and chunk number are both Long, so a call that passes them in swapped order still
     * compiles. The order is size, MD5, link, then chunk number.
     */
    public ECSFileChunkRepresentationImpl(Long aSize, String aContentMD5, Link aLink,
            Long aChunkNumber) {
        this.aSize = aSize;
        this.aContentMD5 = aContentMD5;
        this.aLink = aLink;
        this.aChunkNumber = aChunkNumber;
    }

    public Long getSize() {
        return aSize;
    }

    public String getContentMD5() {
        return aContentMD5;
    }

    public Link getLink() {
        return aLink;
    }

    public Long getChunkNumber() {
        return aChunkNumber;
    }

    @Override
    public String toString() {
        return "FileChunkRepresentation [getSize()=" + getSize() + ", getContentMD5()="
                + getContentMD5() + ", getLink()=" + getLink() + ", getChunkNumber()="
                + getChunkNumber() + "]";
    }
}
