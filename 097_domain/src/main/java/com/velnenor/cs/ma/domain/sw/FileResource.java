/*
 * Immutable value holding a file's name, link, size, key, content id, file id, version and release
 * state, each set once by the constructor. Its only logic combines key, id and version into a
 * short display label.
 */
package com.velnenor.cs.ma.domain.sw;

public class FileResource {
    private final String aName;
    private final String aLink;
    private final Long aSize;
    private final String aFileKey;
    private final Long aContentId;
    private final String aFileId;
    private final String aFileVersion;
    private final String aReleaseState;

    public FileResource(String pName, String pLink, Long pSize,
                        String pFileKey, Long pContentId,
                        String pFileId, String pFileVersion, String pReleaseState) {
        aName = pName;
        aLink = pLink;
        aSize = pSize;
        aFileKey = pFileKey;
        aContentId = pContentId;
        aFileId = pFileId;
        aFileVersion = pFileVersion;
        aReleaseState = pReleaseState;
    }

    public String getName() {
        return aName;
    }

    public String getLink() {
        return aLink;
    }

    public Long getSize() {
        return aSize;
    }

    public String getFileKey() {
        return aFileKey;
    }

    public Long getContentId() {
        return aContentId;
    }

    public String getFileId() {
        return aFileId;
    }

    public String getFileVersion() {
        return aFileVersion;
    }

    public String getReleaseState() {
        return aReleaseState;
    }

    /**
     * Builds "key: id version", leaving out whichever of id and version is empty and the space
     * between them; e.g. key "K", id "A1", version "2" gives "K: A1 2", and an empty id gives "K:
     * 2". Both empty returns null. Id and version must be non-null here, since isEmpty is called
     * on them.
     */
    public String toUserFriendlyString() {
        if (getFileVersion().isEmpty() && getFileId().isEmpty()) {
            return null;
        }
        StringBuilder vStrBldr = new StringBuilder(getFileKey());
        vStrBldr.append(": ");
        if (!getFileId().isEmpty()) {
            vStrBldr.append(getFileId());
        }
        if (!getFileVersion().isEmpty()) {
            if (!getFileId().isEmpty()) {
                vStrBldr.append(" ");
            }
            vStrBldr.append(getFileVersion());
        }
        return vStrBldr.toString();
    }
}
