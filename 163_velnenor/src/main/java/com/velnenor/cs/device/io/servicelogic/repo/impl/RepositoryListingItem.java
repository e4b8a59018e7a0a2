/*
 * One repo entry of the listing, read from the ispublic and relativepath attributes of a repo
 * element. Its location is kept relative and is resolved against the base URL only when asked.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.net.URL;

@XStreamAlias("repo")
public class RepositoryListingItem {
    
    @XStreamAsAttribute
    @XStreamAlias("ispublic")
    private boolean aPublic;
    
    @XStreamAsAttribute
    @XStreamAlias("relativepath")
    private String aRelativePath;
    
    public RepositoryListingItem(String path, boolean isPublic) {
        aRelativePath = path;
        aPublic = isPublic;
    }
    
    public boolean isPublic() {
        return aPublic;
    }
    
    /**
     * Resolved on every call. It throws IllegalStateException if the base URL is invalid, and
     * IllegalArgumentException if the path cannot be resolved.
     */
    public URL getRepoURL() {
        return PathConverter.getInstance().getURLFromLocation(aRelativePath);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // For example, a public item with relativepath r1/repo.xml prints PUBLIC@ followed by the
        // resolved URL.
        sb.append(isPublic() ? "PUBLIC":"NON-PUBLIC");
        sb.append("@");
        sb.append(getRepoURL().toExternalForm());
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (aPublic ? 1231 : 1237);
        result = prime * result + ((aRelativePath == null) ? 0 : aRelativePath.hashCode());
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
        RepositoryListingItem other = (RepositoryListingItem) obj;
        // Compares the flag and the raw relative path, not the resolved URL, so two paths that
        // resolve to the same URL can still be unequal.
        if (aPublic != other.aPublic)
            return false;
        if (aRelativePath == null) {
            if (other.aRelativePath != null)
                return false;
        } else if (!aRelativePath.equals(other.aRelativePath))
            return false;
        return true;
    }
}
