/*
 * Holds the repo listing read from the index XML: a repositories root with one repo element per
 * entry. The entries are kept as an implicit list, with no wrapper element around them.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@XStreamAlias("repositories")
public class RepositoryListing {

    @XStreamImplicit
    private List<RepositoryListingItem> aRepos;

    public RepositoryListing(RepositoryListingItem... repos) {
        // Arrays.asList gives a fixed-size list backed by the array, so adding to the list
        // returned by getRepos throws UnsupportedOperationException.
        aRepos = Arrays.asList(repos);
    }
    
    public RepositoryListing(List<RepositoryListingItem> repos) {
        aRepos = repos;
    }
    
    public List<RepositoryListingItem> getRepos() {
        // A null list is replaced by an empty one and stored, so later additions to the returned
        // list are kept.
        if (aRepos==null) aRepos = new ArrayList<RepositoryListingItem>();
        return aRepos;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each item's URL is resolved here, so this throws if the base URL preference is not a
        // valid URL.
        for (RepositoryListingItem repoItem : getRepos()) {
            sb.append(repoItem.getRepoURL());
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash and equality depend only on the list, so two listings are equal when they hold
        // equal items in the same order.
        result = prime * result + ((aRepos == null) ? 0 : aRepos.hashCode());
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
        RepositoryListing other = (RepositoryListing) obj;
        if (aRepos == null) {
            if (other.aRepos != null)
                return false;
        } else if (!aRepos.equals(other.aRepos))
            return false;
        return true;
    }
    
}
