/*
 * Finds bundle repositories for an OSGi bundle context and install directory; each returned repo
 * can list its bundles.
 */
package com.velnenor.swup.ma.client.bundle.repo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.osgi.framework.BundleContext;

public interface RepoListing {
    List<BundleRepo> listRepos(BundleContext context, Path installDir) throws IOException;
    String getRepoListingURLSting();
}
