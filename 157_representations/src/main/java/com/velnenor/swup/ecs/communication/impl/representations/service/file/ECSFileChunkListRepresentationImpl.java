/*
 * Collects the chunks that make up one piece of content, together with that content's id and MD5
 * string, and prints them all in toString. Chunks are kept in the order they are added, and a
 * chunk already in the list is skipped.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.file;

import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;

import java.util.ArrayList;
import java.util.List;

public class ECSFileChunkListRepresentationImpl implements ECSFileChunkListRepresentation {

    private List<ECSFileChunkRepresentation> aFiles = new ArrayList<ECSFileChunkRepresentation>();
    private Long aContentId;
    private String aContentMD5;

    @Override
    public void addFileChunkRepresentation(ECSFileChunkRepresentation aFileChunkRepresentation) {
        // contains relies on equals, and ECSFileChunkRepresentationImpl does not override it, so
        // for that type only the very same instance counts as a duplicate. Each check scans the
        // whole list.
        if (!aFiles.contains(aFileChunkRepresentation)) {
            aFiles.add(aFileChunkRepresentation);
        }
    }

    public List<ECSFileChunkRepresentation> getFiles() {
        return aFiles;
    }

    public Long getContentId() {
        return aContentId;
    }

    @Override
    public void setContentId(Long aContentId) {
        this.aContentId = aContentId;
    }

    public String getContentMD5() {
        return aContentMD5;
    }

    @Override
    public void setContentMD5(String aContentMd5) {
        this.aContentMD5 = aContentMd5;
    }

    @Override
    public String toString() {
        return "FileChunkListRepresentation [getFiles()=" + getFiles() + ", getContentId()="
                + getContentId() + ", getContentMD5()=" + aContentMD5 + "]";
    }
}
