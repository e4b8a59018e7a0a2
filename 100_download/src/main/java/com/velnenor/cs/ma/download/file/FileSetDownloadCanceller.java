/*
 * Cancels the downloads of a set of file contents, given by their ids.
 */
package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

import java.util.Collection;

public interface FileSetDownloadCanceller {

    void cancel(Collection<FileContentId> pIds);

}
