/*
 * Read-only file entry: type, archive and repository names, version, part id.
 */
package com.velnenor.cs.ma.client.api.factorydownload;

public interface File {

    String getType();

    String getArchiveFilename();

    String getVersion();

    String getRepoFilename();

    String getPartId();
}
