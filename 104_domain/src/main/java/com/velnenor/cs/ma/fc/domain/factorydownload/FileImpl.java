package com.velnenor.cs.ma.fc.domain.factorydownload;

import com.velnenor.cs.ma.client.api.factorydownload.File;

import java.util.Objects;

/**
 * Implementation provided by system. Two files are equal when all their values are equal, so a
 * file listed by several sales items or product services counts once in a set.
 *
 */
public class FileImpl implements File {

    private final String type;
    private final String archiveFilename;
    private final String version;
    private final String repoFilename;
    private final String partId;

    /**
     * @param pType the file key of the file
     * @param pArchiveFilename the name of the file in the archive
     * @param pVersion the version of the file
     * @param pRepoFilename the name of the file in the repository
     * @param pPartId the part id of the file
     */
    public FileImpl(String pType, String pArchiveFilename, String pVersion, String pRepoFilename,
            String pPartId) {
        type = pType;
        archiveFilename = pArchiveFilename;
        version = pVersion;
        repoFilename = pRepoFilename;
        partId = pPartId;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getArchiveFilename() {
        return archiveFilename;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getRepoFilename() {
        return repoFilename;
    }

    @Override
    public String getPartId() {
        return partId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, archiveFilename, version, repoFilename, partId);
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        FileImpl vOther = (FileImpl) pObj;
        return Objects.equals(type, vOther.type)
                && Objects.equals(archiveFilename, vOther.archiveFilename)
                && Objects.equals(version, vOther.version)
                && Objects.equals(repoFilename, vOther.repoFilename)
                && Objects.equals(partId, vOther.partId);
    }
}
