/*
 * Holds one repository entry read from JSON, a relative path and a public flag, which Gson maps by
 * the SerializedName keys. The full URL is not stored: it is resolved through the PathConverter
 * singleton on each call, and toString uses it too, while equals and hashCode compare only the two
 * stored fields.
 */
package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * Encapsulates properties for a remote repository.
 */
public class RepoManifest {

    @SerializedName("relativePath")
    private String relativePath;

    @SerializedName("isPublic")
    private boolean publicRepo;

    public RepoManifest(String relativePath, boolean isPublic) {
        super();
        this.relativePath = relativePath;
        this.publicRepo = isPublic;
    }

    /**
     * The full URL for the remote repository.
     */
    public URL getRepoURL() {
        // Resolved again on every call, so the result follows whatever the converter currently
        // maps the path to.
        return PathConverter.getInstance().getURLFromLocation(relativePath);
    }

    /**
     * Whether the repository is public or not.
     *
     * <pre>
     * true  - public
     * false - non-public
     * </pre>
     */
    public boolean isPublic() {
        return publicRepo;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(isPublic() ? "PUBLIC" : "NON-PUBLIC");
        buffer.append("@");
        buffer.append(getRepoURL().toExternalForm());
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false; a public entry
        // with a null path hashes to 31 * (31 + 1231) + 0 = 39122.
        result = prime * result + (publicRepo ? 1231 : 1237);
        result = prime * result + ((relativePath == null) ? 0 : relativePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RepoManifest other = (RepoManifest)obj;
        if (publicRepo != other.publicRepo)
            return false;
        // Null-safe comparison, so two entries with null paths and the same flag are equal, which
        // matches hashCode using 0 for a null path.
        if (relativePath == null) {
            if (other.relativePath != null)
                return false;
        } else if (!relativePath.equals(other.relativePath))
            return false;
        return true;
    }
}
