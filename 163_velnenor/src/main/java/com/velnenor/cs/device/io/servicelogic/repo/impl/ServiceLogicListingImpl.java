/*
 * Builds the list of service logic repos this bundle offers. It fetches the index XML found at the
 * base URL plus the index file preference and deserializes it into a RepositoryListing. Each entry
 * becomes a ServiceLogicRepoImpl for its resolved URL. Entries not flagged public are kept only
 * when INCLUDE_NON_PUBLIC_REPOS is true. The index is fetched again on every call, since nothing
 * is cached here.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicListing;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicRepo;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleContext;

public class ServiceLogicListingImpl implements ServiceLogicListing {

    LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Eager singleton; Activator registers this same instance as the OSGi service.
     */
    private static final ServiceLogicListingImpl INSTANCE = new ServiceLogicListingImpl();

    public static ServiceLogicListingImpl getInstance() {
        return INSTANCE;
    }

    public List<ServiceLogicRepo> listRepos(BundleContext context)
            throws IOException {
        List<ServiceLogicRepo> list = new ArrayList<ServiceLogicRepo>();

        PreferenceStorage storageService = PreferenceStorageProvider
                .getStorageService();
        // Read on each call, so a changed preference takes effect on the next listing.
        boolean includeNonPublic = storageService
                .getBooleanValue(RepoPreferences.INCLUDE_NON_PUBLIC_REPOS);

        RepositoryListing reposListing = listRepos();
        if (reposListing == null)
            throw new IOException("Could not read from repo xml");

        for (RepositoryListingItem item : reposListing.getRepos()) {
            // getRepoURL can throw IllegalStateException or IllegalArgumentException, which ends
            // the whole call rather than skipping this entry.
            ServiceLogicRepoImpl repo = new ServiceLogicRepoImpl(
                    item.getRepoURL());

            Dictionary<String, Object> properties = new Hashtable<String, Object>();
            String name = "<unknown repo>";
            try {
                // Triggers the repo's one-time fetch and parse. If that fails, the repo logs the
                // error and the entry is still filtered and possibly added; later, its listAll
                // returns null and its getName returns an empty string.
                name = repo.getName();
            } catch (IOException e) {
                // do nothing here, the repo already logs its own errors
            }
            properties.put("REPO_NAME", name);

            // Public entries are always added, while non-public ones are added only when the flag
            // is true; for example, ispublic=false with the flag false is logged as omitted.
            if (!item.isPublic() && includeNonPublic) {
                aLogger.info("Adding repo: " + item.toString());
                list.add(repo);
            } else if (item.isPublic()) {
                aLogger.info("Adding repo: " + item.toString());
                list.add(repo);
            } else {
                aLogger.info("Omitting repo: " + item.toString());
            }
        }
        return list;
    }

    private RepositoryListing listRepos() throws IOException {
        final PreferenceStorage storageService = PreferenceStorageProvider
                .getStorageService();
        // Plain string concatenation, not URL resolution, so the base needs its trailing slash.
        final String strUrl = new StringBuilder(String.valueOf(
                storageService.getStringValue(RepoPreferences.REPO_LISTING_BASE_URL)))
                .append(storageService
                        .getStringValue(RepoPreferences.LISTING_INDEX_FILE))
                .toString();
        URL url;
        try {
            url = new URL(strUrl);
            final XStream xstream = new XStream();
            // Denies every type first, then allows only null, primitives, collections, String and
            // the two listing classes. XML that names any other class fails with an
            // XStreamException, which is turned into an IOException below.
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypeHierarchy(Collection.class);
            xstream.allowTypes(new Class[] {
                    RepositoryListing.class, RepositoryListingItem.class, String.class
            });
            // Registers the repositories and repo aliases, the attributes and the implicit list;
            // without this, the element names would not map to these classes.
            xstream.processAnnotations(RepositoryListing.class);
            xstream.processAnnotations(RepositoryListingItem.class);
            // Has XStream resolve the listing classes through the class loader that defined them.
            xstream.setClassLoader(RepositoryListing.class.getClassLoader());
            InputStream input = url.openStream();
            RepositoryListing repoList = (RepositoryListing) xstream
                    .fromXML(input);
            // toString resolves every item, so an invalid base URL throws IllegalStateException
            // here, which reaches the caller unwrapped. A null result from fromXML shows up as the
            // NullPointerException case.
            aLogger.info("Listed logic repos: \n" + repoList.toString());
            return repoList;
        } catch (MalformedURLException e) {
            aLogger.info("Failed to initiate service logic bundle repos (malformed URL): "
                    + e.getMessage());
            throw new IOException(
                    "Failed to initiate service logic bundle repos (malformed URL): "
                            + e.getMessage());
        } catch (XStreamException e) {
            throw new IOException(
                    "Failed to deserialize service logic bundle repo configuration (xstream error): "
                            + e.getMessage());
        } catch (IOException e) {
            throw new IOException(
                    "Failed to deserialize service logic bundle repo configuration (IO error): "
                            + e.getMessage());
        } catch (NullPointerException e) {
            throw new IOException(
                    "Failed to deserialize service logic bundle repo configuration (NPE): "
                            + e.getMessage());
        }

    }

}
