package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.domain.product.FormFactor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Information about a product.
 */
public class Product {

    /**
     * Volatile, because updateLocalIconUrl can replace it after construction while other threads
     * read it.
     */
    private volatile URL aImageUrl;
    private final String aProductName;
    private final ProductMetadata aMetadata;
    private final long aRTLDate;
    private final long aSynchDate;
    private final Set<Model> aModelSet;
    private final FormFactor aFormFactor;
    private final ProductConnectionInfo aConnectionInfo;
    private final List<MarketName> aMarketNameList;
    private final boolean aReqExUnitBeforeCust;
    private final String aProjectName;
    private final String aPlatformKey;
    private final String aIconFileName;

    /**
     * Construct
     *
     * @param metadata the produdct metadata
     * @param displayName the name to be displayed in the UI
     * @param projectName the project name
     * @param marketNameList the market list
     * @param modelList the model list
     * @param rtlDate the market date
     * @param formFactor the form factor
     * @param iconFileName the icon file name
     * @param connectionInfo the connection info
     * @param reqExUnitBeforeCust required
     * @param platformKey the platform key
     * @param synchDate the record date in phone db
     */
    public Product(ProductMetadata metadata, String displayName, String projectName,
            List<MarketName> marketNameList,
            Set<Model> modelList, long rtlDate, FormFactor formFactor,
            String iconFileName, ProductConnectionInfo connectionInfo,
            boolean reqExUnitBeforeCust,
            String platformKey, Date synchDate) {
        aProjectName = projectName;
        aMetadata = metadata;
        aReqExUnitBeforeCust = reqExUnitBeforeCust;
        aPlatformKey = platformKey;
        // Throws IllegalArgumentException for an empty list, and NullPointerException for a null
        // one. At least one market name is needed for the fallback display name below.
        if(marketNameList.size() == 0) {
            throw new IllegalArgumentException("A product must have at least one market name");
        }
        aMarketNameList = marketNameList;
        aModelSet = modelList;
        if(displayName == null) {
            /// In case of no name, we choose the first market name
            aProductName = aMarketNameList.get(0).getName();
        } else {
            aProductName = displayName;
        }
        aRTLDate = rtlDate;
        aFormFactor = formFactor;
        aConnectionInfo = connectionInfo;
        aIconFileName = iconFileName;
        // A null synchDate throws NullPointerException.
        aSynchDate = synchDate.getTime();
    }

    /**
     * Construct
     *
     * @param metadata the produdct metadata
     * @param displayName the name to be displayed in the UI
     * @param projectName the project name
     * @param marketNameList the market list
     * @param modelList the model list
     * @param rtlDate the market date
     * @param formFactor the form factor
     * @param imageUrl the image url
     * @param connectionInfo the connection info
     * @param reqExUnitBeforeCust required
     * @param platformKey the platform key
     */
    public Product(ProductMetadata metadata, String displayName, String projectName,
            List<MarketName> marketNameList,
            Set<Model> modelList, Date rtlDate, FormFactor formFactor,
            URL imageUrl, ProductConnectionInfo connectionInfo,
            boolean reqExUnitBeforeCust,
            String platformKey) {
        aProjectName = projectName;
        aMetadata = metadata;
        aReqExUnitBeforeCust = reqExUnitBeforeCust;
        aPlatformKey = platformKey;
        if(marketNameList.size() == 0) {
            throw new IllegalArgumentException("A product must have at least one market name");
        }
        aMarketNameList = marketNameList;
        aModelSet = modelList;
        if(displayName == null) {
            /// In case of no name, we choose the first market name
            aProductName = aMarketNameList.get(0).getName();
        } else {
            aProductName = displayName;
        }
        aRTLDate = rtlDate.getTime();
        aFormFactor = formFactor;
        aConnectionInfo = connectionInfo;
        aImageUrl = imageUrl;
        // The icon file name comes from the URL's path. Only a file: URI is accepted by new
        // File(URI). Other schemes throw IllegalArgumentException.
        aIconFileName = getFileName(imageUrl);
        // This constructor has no sync date, so getSynchDate returns the epoch.
        aSynchDate=0L;
    }

    static String getFileName(URL imageUrl) {
        if(imageUrl == null) {
            return null;
        }
        URI uri;
        try {
            uri = imageUrl.toURI();
        } catch (URISyntaxException e) {
            throw new RuntimeException(new StringBuilder()
                    .append("Failed to parse file name from URL: ")
                    .append(imageUrl)
                    .append(": ")
                    .append(e.getMessage())
                    .toString()
                    , e);
        }
        final File file = new File(uri);
        return file.getName();
    }

    /**
     * Get the product name.
     *
     * @return the product name
     */
    public String getProductName() {
        return aProductName;
    }

    /**
     * @return the product Metadata
     */
    public ProductMetadata getMetadata() {
        return aMetadata;
    }

    /**
     * Gets the market date.
     *
     * @return the market date
     */
    public Date getRTLDate() {
        // Dates are stored as millis and copied out, so callers cannot change the stored value.
        return new Date(aRTLDate);
    }

    /**
     * Gets the synch date.
     *
     * @return the synchronized date
     */
    public Date getSynchDate() {
        return new Date(aSynchDate);
    }

    /**
     * Get the product icon url.
     * @return the product icon url
     */
    public URL getImageUrl() {
        return aImageUrl;
    }

    /**
     * Get the product icon bytes.
     * @return the product icon bytes
     */
    public byte[] getImageBytes() {
        // Every failure, including a null URL, gives null instead of an exception.
        try {
            InputStream input = aImageUrl.openStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in chunks of 2000 bytes. The final argument is passed to StreamUtils, which
            // decides whether it closes the streams.
            StreamUtils.inputToOutput(input, baos, 2000, true);
            return baos.toByteArray();
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Get the form factor.
     * @return the form factor
     */
    public FormFactor getFormFactor() {
        return aFormFactor;
    }

    /**
     * Get the phone connection info.
     * @return the phone connection info
     */
    public ProductConnectionInfo getConnectionInfo() {
        return aConnectionInfo;
    }

    /**
     * Gets the model.
     *
     * @return the model
     */
    public Set<Model> getModels() {
        return aModelSet;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Product [aProductName=");
        builder.append(aProductName);
        builder.append(", aMetadata=");
        builder.append(aMetadata);
        builder.append("]");
        return builder.toString();
    }

    /**
     * @return True if this is a phone!
     */
    public boolean isPhone() {
        // Any form factor that is not listed counts as a phone, and so does null.
        return aFormFactor != FormFactor.PCCard &&
                aFormFactor != FormFactor.Tablet &&
                aFormFactor != FormFactor.Accessory;
    }

    /**
     * @return True if this is a tablet!
     */
    public boolean isTablet() {
        return aFormFactor == FormFactor.Tablet;
    }

    /**
     * Get the corresponding market name list
     * @return the market name list
     */
    public List<MarketName> getMarketNames() {
        return aMarketNameList;
    }

    /**
     * @return True if this product requires that sw is installed in small exchange unit before upgrade in this mode
     */
    public boolean isExchangeUnitServiceRequiredBeforeCustomization() {
        return aReqExUnitBeforeCust;
    }

    /**
     * Get the platform project name.
     * @return the platform project name
     */
    public String getProjectName() {
        return aProjectName;
    }

    /**
     * Get the platform key.
     * @return the platform key
     */
    public String getPlatformKey() {
        return aPlatformKey;
    }

    /**
     * Set the product icon URL to be a local file on the disk.
     */
    public void updateLocalIconUrl(File baseDir) {
        // Without a known icon file name, no local path could be formed. The URL is cleared
        // instead of pointing at an unrelated file.
        if(aIconFileName == null) {
            /// The URL is no longer valid! Avoid setting it to an existing file.
            aImageUrl = null;
        } else {
            final File iconPath = new File(baseDir, aIconFileName);
            try {
                aImageUrl = iconPath.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new RuntimeException(new StringBuilder()
                        .append("Failed to set icon path to '")
                        .append(iconPath.getPath())
                        .append("': ")
                        .append(e.getMessage())
                        .toString()
                        , e);
            }
        }
    }

}
