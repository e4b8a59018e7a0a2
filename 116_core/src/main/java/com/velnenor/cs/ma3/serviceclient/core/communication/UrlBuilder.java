package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.ng.NGUtils;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.sonyericsson.cs.ma3.common.data.ng.CommonResourceRoot;
import com.sonyericsson.cs.ma3.common.data.ng.FileExtension;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceKey;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceLocation;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceRoot;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceTypes;
import com.sonyericsson.cs.ma3.common.data.ng.SWFileResourceLocation;
import com.sonyericsson.cs.ma3.common.data.ng.UserNameResourceRoot;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma3.serviceclient.core.properties.CorePreferences;
import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Builds a set of urls needed for retrieving resources from the server.
 *
 */
public class UrlBuilder extends AbstractURLBuilder {

    private List<String> aResourcePathList;
    private Set<String> aIdentifierCategories; // A list of all the categories used in aResourcePathList. Calculated from
                                               // aResourcePathList.
    private final IPreferencesService aService;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The list of resource paths and protocol host port is collected upon creation. If you want to change these values later you have to create a new
     * instance of the UrlBuilder.
     * 
     * @param service The preferences service.
     */
    public UrlBuilder(IPreferencesService service) {
        if (service == null) {
            throw new IllegalArgumentException("preferences service cannot be null");
        }
        aService = service;
        aResourcePathList = new ArrayList<String>();

        PreferenceKey key = NGPreferences.RESOURCE_PATH_LIST;
        // The preference string is not checked for null before trim, so the key's default must be
        // a string.
        String configurationResourcePaths = aService.getString(key.getQualifier(), key.getKey(), (String) key.getDefault(), null);

        if (configurationResourcePaths.trim().length() > 0) {
            // Entries are comma separated and trimmed; an empty entry is kept as an empty path
            // format.
            String[] configurationFormats = configurationResourcePaths.split(",");
            for (String format : configurationFormats) {
                aResourcePathList.add(format.trim());
            }
        }

        key = CorePreferences.RESOURCE_URL_ROOT;
        // Read once here; later preference changes need a new instance.
        aProtocolHostPort = aService.getString(key.getQualifier(), key.getKey(), (String) key.getDefault(), null);
    }

    /**
     * Builds a set of script search urls, based on the information in resourcePathList and the <code>identifiers</code> and <code>name</code> parameters.
     * 
     * @param identifiers List of identifiers used to build the new url's
     * @param name The name used to search for the script to retrieve
     * @param extension The extension of the script to be downloaded
     * 
     * @return The list of urls.
     * @throws IllegalArgumentException if the <code>identifiers</code> parameter is null or empty
     */
    public List<String> buildScriptSearchUrls(DataIdentifier[] identifiers, String name, FileExtension extension) {
        if (identifiers == null || identifiers.length < 1) {
            throw new IllegalArgumentException("Cannot build script search urls when no identfiers has been specified!");
        }

        // Revision type 2 here, while the product urls use 1.
        UserNameResourceRoot root = getUserNameResourceRootFromPrefs(2);

        Map<String, String> idCatAndValues = getIdentifierCategoriesAndValues(identifiers);
        List<String> ret = new ArrayList<String>();

        for (String pathFormat : aResourcePathList) {
            // Path formats with a category missing a value are skipped, so the result can be empty
            // or shorter than the path list.
            String resourceName = buildScriptSearchName(idCatAndValues, pathFormat);
            if (resourceName != null) {
                ResourceKey resourceKey = NGUtils.createResourceKey(ResourceTypes.SCRIPT_SEARCH, resourceName);
                ResourceLocation resourceLocation = new ResourceLocation(root, resourceKey, extension, true);
                // The order of urls follows the order of the resource path list.
                ret.add(aProtocolHostPort + "/" + resourceLocation.getLocation());
            }
        }
        return ret;
    }

    private UserNameResourceRoot getUserNameResourceRootFromPrefs(int revisiontype) {
        PreferenceKey key = NGPreferences.USERNAME;
        String value = aService.getString(key.getQualifier(), key.getKey(), (String) key.getDefault(), null);
        return new UserNameResourceRoot(value, revisiontype);
    }

    /**
     * Create a URL for downloading a GI3 part
     * 
     * @param userId The user id of the user
     * @param revision The revision of the script
     * @param partNo The number of the part to fetch
     * @param numberOfParts The total number of parts for this download
     * 
     * @return The URL that can be used to fetch the part
     */
    public URL buildFilePartUrl(long userId, long revision, int partNo, int numberOfParts) throws IllegalArgumentException {
        ResourceRoot clientCommonRoot = getClientCommonResourceRoot();

        // Create resource key
        if (partNo <= numberOfParts && partNo >= 1) {
            ResourceKey fileKey;
            // Split downloads add revision and part number to the name, e.g. part 2 of 3 at
            // revision 7 gives "<id>_7_2"; a single part uses the plain id name.
            if (numberOfParts > 1) {
                fileKey = new ResourceKey(ResourceTypes.FILE, NGUtils.getResourceKeyNameFromId(userId) + "_" + revision + "_" + partNo);
            } else {
                fileKey = NGUtils.createResourceKey(ResourceTypes.FILE, NGUtils.getResourceKeyNameFromId(userId));
            }
            SWFileResourceLocation resourceLocation = new SWFileResourceLocation(clientCommonRoot, fileKey);
            try {
                // Append protocol, host and port, and return of web context
                return new URL(aProtocolHostPort + "/" + resourceLocation.getLocation());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Illegal data to create a URL: " + e.getMessage(), e);
            }
        }
        throw new IllegalArgumentException("Part index is out of range: " + partNo + " of " + numberOfParts);
    }

    /**
     * Builds the resource name for a path format from the category values. Returns null if a category has no value.
     */
    String buildScriptSearchName(Map<String, String> idCatAndValues, String pathFormat) {
        StringBuilder name = new StringBuilder();
        // Empty segments are dropped by the tokenizer, so "a//b" and "/a/b/" both read as
        // categories a and b.
        StringTokenizer formatTokenizer = new StringTokenizer(pathFormat, "/");

        String category = null;
        while (formatTokenizer.hasMoreElements()) {
            category = formatTokenizer.nextToken();

            String value = idCatAndValues.get(category);

            if (value == null) {
                StringBuilder buf = new StringBuilder();
                buf.append("Category ").append(category);
                buf.append(" did not have any value. Will not make url for resource path ").append(pathFormat);

                aLogger.info(buf.toString());
                // One missing category drops the whole path format rather than building a partial
                // name.
                return null;
            }

            name.append(NGUtils.createResourceKeyPart(category, value));
            if (formatTokenizer.hasMoreElements()) {
                // A separator is added only between parts, so the name has no trailing slash.
                name.append("/");
            }
        }
        return name.toString();
    }

    /**
     * Parse the identifier categories from the resource path list
     */
    void parseIdentifierCategoriesFromResourcePathList() {
        // These two properties are separated into two so that we do not have to parse the identifier categories
        // from the resource path each time the getIdentifierCategories() method is called.
        // They are directly dependent on each other.
        aIdentifierCategories = new HashSet<String>();
        for (String pathFormat : aResourcePathList) {
            StringTokenizer formatTokenizer = new StringTokenizer(pathFormat, "/");
            while (formatTokenizer.hasMoreElements()) {
                String category = formatTokenizer.nextToken();
                // A set, so a category used in several paths is looked up only once.
                aIdentifierCategories.add(category);
            }
        }
    }

    /**
     * Creates a map containing category and value pairs that is to be used in url construction.
     */
    Map<String, String> getIdentifierCategoriesAndValues(DataIdentifier[] identifiers) {
        Map<String, String> ret = new HashMap<String, String>();
        // Only categories named in the path list are looked up; other identifiers are ignored.
        for (String category : getIdentifierCategories()) {
            String value = getIdentifierValue(identifiers, category);
            if (value != null) {
                // Keys are trimmed here, but buildScriptSearchName looks them up untrimmed, so a
                // category with surrounding spaces in a path format will not match.
                ret.put(category.trim(), value.trim());
            } else {
                StringBuilder buf = new StringBuilder();
                buf.append("Did not find any value for category '").append(category).append("'. ");
                buf.append("Will not be able to build url for resource paths with this category.");

                aLogger.debug(buf.toString());
            }
        }
        return ret;
    }

    /**
     * @return a value for <code>category</code> amongst <code>identifiers</code>. null if no value was found.
     */
    String getIdentifierValue(DataIdentifier[] identifiers, String category) {
        if (identifiers == null || category == null) {
            return null;
        }
        for (DataIdentifier id : identifiers) {
            if (id == null) {
                continue;
            }
            if (category.equals(id.getCategory())) {
                // The first identifier with a matching category wins; later duplicates are
                // ignored. A null value here is treated as not found.
                return id.getValue();
            }
        }
        return null;
    }

    /**
     * Changes the list of resource names to build paths url from. The constructor is the primary mean of
     * specifying the names.
     * 
     * @param resourcePathList List of resource paths that need to be created.
     * @throws IllegalArgumentException if resourcePathList is null or empty.
     */
    public void setResourcePathList(List<String> resourcePathList) {
        if (resourcePathList == null || resourcePathList.size() < 1) {
            throw new IllegalArgumentException("Resource names must not be empty!");
        }

        // Clearing the cache makes the next getIdentifierCategories call re-parse the new list;
        // the list object is stored as given, not copied.
        aIdentifierCategories = null; // We need to reset the identifier categories so that it can
                                      // be calculated with the new path list
        this.aResourcePathList = resourcePathList;
    }

    /**
     * Returns the list of idenfitier categories that is used in all the resource paths in aResourcePathList. This list is the parsed from aResourcePathList.
     */
    Set<String> getIdentifierCategories() {
        // Parsed lazily and cached until the path list is replaced.
        if (aIdentifierCategories == null) {
            parseIdentifierCategoriesFromResourcePathList();
        }
        return aIdentifierCategories;
    }

    /**
     * Builds a startup data url, given the specified objectifier,
     * 
     * @param objectifier The objectifier to user
     * 
     * @return the url to the startup data
     */
    public String buildStartupDataUrl(Objectifier objectifier) {
        ResourceRoot root = getClientCommonResourceRoot();

        ResourceKey resourceKey = new ResourceKey(ResourceTypes.STATICDATA, "staticdata");

        // Static data uses the client common root with the flag false, unlike the user-specific
        // urls, which pass true.
        ResourceLocation resourceLocation = new ResourceLocation(root, resourceKey, objectifier.getExtension(), false);
        return aProtocolHostPort + "/" + resourceLocation.getLocation();

    }

    /**
     * Builds the product synch url, given the specified objectifier,
     * 
     * @param objectifier The objectifier to use
     * 
     * @return The product synch url
     */
    public String buildProductSynchUrl(Objectifier objectifier) {
        UserNameResourceRoot root = getUserNameResourceRootFromPrefs(1);
        ResourceKey resourceKey = new ResourceKey(ResourceTypes.PRODUCT, "productsynch");
        ResourceLocation resourceLocation = new ResourceLocation(root, resourceKey, objectifier.getExtension(), true);
        return aProtocolHostPort + "/" + resourceLocation.getLocation();
    }

    /**
     * Builds the customer specific product url, given the specified objectifier,
     * 
     * @param objectifier The objectifier to use
     * 
     * @return The product url
     */
    public String buildProductUrl(Objectifier objectifier) {
        UserNameResourceRoot root = getUserNameResourceRootFromPrefs(1);
        ResourceKey resourceKey = new ResourceKey(ResourceTypes.PRODUCT, "products");
        ResourceLocation resourceLocation = new ResourceLocation(root, resourceKey, objectifier.getExtension(), true);
        return aProtocolHostPort + "/" + resourceLocation.getLocation();
    }

    private ResourceRoot getClientCommonResourceRoot() {
        // Revision type 1 is used for all client common resources.
        return new CommonResourceRoot(1);
    }
}
