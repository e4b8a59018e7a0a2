/*
 * Mutable list of file chunks, filled one at a time through addFileChunkRepresentation, with a
 * content ID and MD5 set apart from the chunks.
 */
package com.velnenor.swup.ecs.communication.api.service.file;

import java.util.List;

public interface ECSFileChunkListRepresentation {
    List<ECSFileChunkRepresentation> getFiles();

    void addFileChunkRepresentation(
            ECSFileChunkRepresentation fileChunkRepresentation);

    void setContentId(Long contentId);

    Long getContentId();

    void setContentMD5(String contentMD5);

    String getContentMD5();

    String toString();
}
