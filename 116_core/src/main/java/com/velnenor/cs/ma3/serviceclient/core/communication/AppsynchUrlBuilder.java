package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.ng.NGUtils;
import com.sonyericsson.cs.ma3.common.data.ng.ClientTypeResourceRoot;
import com.sonyericsson.cs.ma3.common.data.ng.FileExtension;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceKey;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceLocation;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceTypes;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceVariant;
import com.velnenor.cs.ma3.serviceclient.core.configuration.ClientVariant;

/**
 * This class is used for building URL for the data made available through
 * AppSync.
 */
public class AppsynchUrlBuilder extends AbstractURLBuilder {

    /** Tag related to the Client Type features should be called from */
    private final String aClientTypeTagLowerCase;

    /**
     * Variant of the Client Type features are part of. Used for building URLs.
     */
    private final ClientVariant aClientVariant;

    /**
     * Creates a new instance of AppsynchUrlBuilder.
     *
     * @param aClientTypeTag
     *            The Client Type tag, never <code>null</code>
     * @param aClientVariant
     *            Variant of the Client Type
     */
    public AppsynchUrlBuilder(String aClientTypeTag,
            ClientVariant aClientVariant) {
        // The tag is lower-cased below, so a null tag is refused here rather than failing later
        // with a NullPointerException.
        if (aClientTypeTag == null) {
            throw new IllegalArgumentException("Not null");
        }
        // Lower-cased once, so every built root uses the same casing and the "omsi" test below
        // matches whatever the original case of the tag.
        this.aClientTypeTagLowerCase = aClientTypeTag.toLowerCase();
        // May be null. Each builder then creates resource keys without a variant.
        this.aClientVariant = aClientVariant;
    }

    // ##########################
    // # ServiceClient -->
    // ##########################

    /**
     * Builds the application data file URL to download an application file
     * through Application Provider interface.
     *
     * @param aApplicationId
     *            The id of the application to which the file belongs to.
     * @param applicationVersion
     *            The version of the application to which the file belongs to.
     * @param aFileType
     *            Type of the file
     * @return The application data file URL to be used for downloading a file.
     */
    public String buildApplicationDataFileUrl(String aApplicationId,
            String applicationVersion, FileExtension aFileType) {
        ClientTypeResourceRoot root =
                new ClientTypeResourceRoot(this.aClientTypeTagLowerCase, 1,
                        applicationVersion);
        ResourceVariant variant = null;
        ResourceKey resourceKey = null;
        // With a client variant the key carries the variant name. Without one, a key of the same
        // resource type and id is built with no variant.
        if (this.aClientVariant != null) {
            variant = new ResourceVariant(this.aClientVariant.getName());
            resourceKey =
                    NGUtils.createResourceKey(variant,
                            ResourceTypes.APPLICATIONFILE, aApplicationId);
        } else {
            resourceKey =
                    NGUtils.createResourceKey(ResourceTypes.APPLICATIONFILE,
                            aApplicationId);
        }
        ResourceLocation location =
                new ResourceLocation(root, resourceKey, aFileType, false);
        String relativePart = location.getLocation();
        StringBuilder absolutePart =
                new StringBuilder(String.valueOf(this.aProtocolHostPort)).append("/").append(
                relativePart);
        return absolutePart.toString();
    }

    /**
     * Builds the URL of the directory holding the application data files.
     *
     * @param applicationVersion
     *            The version of the application to which the files belong to.
     * @return The application data file directory URL.
     */
    public String buildApplicationDataFileDirUrl(String applicationVersion) {
        // Uses the same root as the file URL, but the key has no application id and the location
        // has no file extension, so the result names the directory.
        ClientTypeResourceRoot root =
                new ClientTypeResourceRoot(this.aClientTypeTagLowerCase, 1,
                        applicationVersion);
        ResourceVariant variant = null;
        ResourceKey resourceKey = null;
        if (this.aClientVariant != null) {
            variant = new ResourceVariant(this.aClientVariant.getName());
            resourceKey =
                    new ResourceKey(variant, ResourceTypes.APPLICATIONFILE);
        } else {
            resourceKey = new ResourceKey(ResourceTypes.APPLICATIONFILE);
        }
        // A null extension is passed because a directory has no file type.
        ResourceLocation location =
                new ResourceLocation(root, resourceKey, null, false);
        String relativePart = location.getLocation();
        StringBuilder absolutePart =
                new StringBuilder(String.valueOf(this.aProtocolHostPort)).append("/").append(
                relativePart);
        return absolutePart.toString();
    }

    /**
     * Builds the application meta data URL to download an application meta data through Application Provider interface.
     *
     * @param aApplicationId
     *            The id of the application to which the file belongs to.
     * @param aApplicationVersion
     *            The version of the application to which the file belongs to.
     * @param aFileType
     *            Type of the file
     * @return The application meta data URL to be used for downloading a file.
     */
    public String buildApplicationMetaDataUrl(String aApplicationId,
            String aApplicationVersion, FileExtension aFileType) {

        ClientTypeResourceRoot root =
                new ClientTypeResourceRoot(this.aClientTypeTagLowerCase, 1,
                        aApplicationVersion);

        ResourceVariant variant = null;
        ResourceKey resourceKey = null;
        if (this.aClientVariant != null) {
            variant = new ResourceVariant(this.aClientVariant.getName());
            // Tags containing "omsi" use the INSTALLSYNC resource type and all other tags use
            // APPSYNC. The no-variant branch below makes the same choice.
            resourceKey =
                    NGUtils.createResourceKey(variant,
                            (this.aClientTypeTagLowerCase != null)
                                    && this.aClientTypeTagLowerCase.contains("omsi") ? ResourceTypes.INSTALLSYNC
                                    : ResourceTypes.APPSYNC,
                            aApplicationId);
        } else {
            // The constructor refuses a null tag, so only the "omsi" test decides the type here.
            if ((this.aClientTypeTagLowerCase != null)
                    && this.aClientTypeTagLowerCase.contains("omsi")) {
                resourceKey =
                        NGUtils.createResourceKey(ResourceTypes.INSTALLSYNC,
                                aApplicationId);
            } else {
                resourceKey =
                        NGUtils.createResourceKey(ResourceTypes.APPSYNC,
                                aApplicationId);
            }
        }

        ResourceLocation location =
                new ResourceLocation(root, resourceKey, aFileType, false);
        String relativePart = location.getLocation();
        StringBuilder absolutePart =
                new StringBuilder(String.valueOf(this.aProtocolHostPort)).append("/").append(
                relativePart);
        return absolutePart.toString();
    }

    // ##########################
    // # ServiceClient <--
    // ##########################

}
