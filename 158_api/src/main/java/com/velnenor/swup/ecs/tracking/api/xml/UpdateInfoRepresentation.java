package com.velnenor.swup.ecs.tracking.api.xml;

import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;
import com.velnenor.cs.ma.domain.service.SalesItem;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for the "updateinfo" element; it records the update package and its files, and
 * receives no tracking events.
 */
@XmlRootElement(name = "updateinfo")
public class UpdateInfoRepresentation implements TrackingReceiver {

    /**
     * The explicit type name separates this from ExecutionInfoRepresentation.FileRepresentation,
     * which shares the simple name and the "file" root element.
     */
    @XmlRootElement(name = "file")
    @XmlType(name = "UpdateInfoFileRepresentation")
    public static class FileRepresentation {

        private long aFileId;
        private String aFileType;
        private long aSize;
        private String aFileName;
        /**
         * The download duration is an int, unlike the long size and id in this class.
         */
        private int aDownloadDuration;
        private String aDownloadSource;
        private String aDownloadServer;

        /**
         * @return the fileId
         */
        @XmlElement(name = "id")
        public long getId() {
            return this.aFileId;
        }

        /**
         * @param aFileId the fileId to set
         */
        public void setId(final long aFileId) {
            this.aFileId = aFileId;
        }

        /**
         * @return the fileType
         */
        @XmlElement(name = "type")
        public String getType() {
            return this.aFileType;
        }

        /**
         * @param aFileType the fileType to set
         */
        public void setType(final String aFileType) {
            this.aFileType = aFileType;
        }

        /**
         * @return the file size
         */
        @XmlElement(name = "size")
        public long getSize() {
            return this.aSize;
        }

        /**
         * @param aSize the file size to set
         */
        public void setSize(final long aSize) {
            this.aSize = aSize;
        }

        /**
         * @return the fileName
         */
        @XmlElement(name = "name")
        public String getName() {
            return this.aFileName;
        }

        /**
         * @param aFileName the fileName to set
         */
        public void setName(final String aFileName) {
            this.aFileName = aFileName;
        }

        /**
         * @return the aDownloadDuration
         */
        @XmlElement(name = "downloadduration")
        public int getDownloadDuration() {
            return aDownloadDuration;
        }

        /**
         * @param aDownloadDuration the aDownloadDuration to set
         */
        public void setDownloadDuration(final int aDownloadDuration) {
            this.aDownloadDuration = aDownloadDuration;
        }

        /**
         * @return the aDownloadSource
         */
        @XmlElement(name = "downloadsource")
        public String getDownloadSource() {
            return aDownloadSource;
        }

        /**
         * @param aDownloadSource the aDownloadSource to set
         */
        public void setDownloadSource(final String aDownloadSource) {
            this.aDownloadSource = aDownloadSource;
        }

        /**
         * @return the aDownloadServer
         */
        @XmlElement(name = "downloadserver")
        public String getDownloadServer() {
            return aDownloadServer;
        }

        /**
         * @param aDownloadServer the aDownloadServer to set
         */
        public void setDownloadServer(final String aDownloadServer) {
            this.aDownloadServer = aDownloadServer;
        }
    }

    /**
     * The type name separates this from ExecutionInfoRepresentation.FilesRepresentation.
     */
    @XmlRootElement
    @XmlType(name = "UpdateInfoFilesRepresentation")
    public static class FilesRepresentation {

        /**
         * The list starts empty, so callers can append files through the getter and the "files"
         * element is written even with no entries.
         */
        private List<FileRepresentation> aFiles = new ArrayList<FileRepresentation>();

        /**
         * @return the files
         */
        @XmlElement(name = "file")
        public List<FileRepresentation> getUpdateInfoFiles() {
            return this.aFiles;
        }

        /**
         * @param aFiles the files to set
         */
        public void setUpdateInfoFiles(final List<FileRepresentation> aFiles) {
            this.aFiles = aFiles;
        }
    }

    private String aId;
    private String aUpdateUrl;
    private String aServiceType;
    private String aMetaServiceKey;
    private String aCdfId;
    private String aCdfRev;
    private String aMscdfId;
    private String aMscdfRev;
    private String aSwId;
    private String aSwVer;
    private String aBuildVariant;
    private String aDomain;
    private String aSalesItem;
    private FilesRepresentation aUpdateInfoFiles = new FilesRepresentation();
    private String aCustomer;
    private String aUpdateKDDIProductId;
    private String aSpc;
    private String aAndroidVersion;
    private String aAndroidVersionUpdateType;
    private String aIpsSN;

    /**
     * @return the id
     */
    @XmlElement(name = "id")
    public String getId() {
        return aId;
    }

    /**
     * @param aId the id to set
     */
    public void setId(final String aId) {
        this.aId = aId;
    }

    /**
     * @return the updateUrl
     */
    @XmlElement(name = "updateurl")
    public String getUpdateUrl() {
        return this.aUpdateUrl;
    }

    /**
     * @param aUpdateUrl the update url to set
     */
    public void setUpdateUrl(final String aUpdateUrl) {
        this.aUpdateUrl = aUpdateUrl;
    }

    /**
     * @return the serviceType
     */
    @XmlElement(name = "servicetype")
    public String getServiceType() {
        return this.aServiceType;
    }

    /**
     * @param aServiceType the serviceType to set
     */
    public void setServiceType(final String aServiceType) {
        this.aServiceType = aServiceType;
    }

    /**
     * @return the metaServiceKey
     */
    @XmlElement(name = "metaservicekey")
    public String getMetaServiceKey() {
        return this.aMetaServiceKey;
    }

    /**
     * @param aMetaServiceKey the metaServiceKey to set
     */
    public void setMetaServiceKey(final String aMetaServiceKey) {
        this.aMetaServiceKey = aMetaServiceKey;
    }

    /**
     * @return cdfId
     */
    @XmlElement(name = "cdfid")
    public String getCdfId() {
        return this.aCdfId;
    }

    /**
     * @param aCdfId the cdfId to set
     */
    public void setCdfId(final String aCdfId) {
        this.aCdfId = aCdfId;
    }

    /**
     * @return the cdfRev
     */
    @XmlElement(name = "cdfrev")
    public String getCdfRev() {
        return this.aCdfRev;
    }

    /**
     * @param aCdfRev the cdfRev to set
     */
    public void setCdfRev(final String aCdfRev) {
        this.aCdfRev = aCdfRev;
    }

    /**
     * @return the aMscdfId
     */
    @XmlElement(name = "mscdfid")
    public String getMscdfId() {
        return aMscdfId;
    }

    /**
     * @param aMscdfId the aMscdfId to set
     */
    public void setMscdfid(final String aMscdfId) {
        // The setter name ends in a lower-case "id" while the getter is getMscdfId, so JAXB does
        // not pair them as one read-write property; setMscdfId is the matching setter.
        this.aMscdfId = aMscdfId;
    }

    /**
     * @param aMscdfId the aMscdfId to set
     */
    public void setMscdfId(final String aMscdfId) {
        this.aMscdfId = aMscdfId;
    }

    /**
     * @return the aMscdfRev
     */
    @XmlElement(name = "mscdfrev")
    public String getMscdfRev() {
        return aMscdfRev;
    }

    /**
     * @param aMscdfRev the aMscdfRev to set
     */
    public void setMscdfrev(final String aMscdfRev) {
        // Same casing difference as setMscdfid: getMscdfRev and setMscdfrev are not a matching
        // bean pair; setMscdfRev is.
        this.aMscdfRev = aMscdfRev;
    }

    /**
     * @param aMscdfRev the aMscdfRev to set
     */
    public void setMscdfRev(final String aMscdfRev) {
        this.aMscdfRev = aMscdfRev;
    }

    /**
     * @return the swId
     */
    @XmlElement(name = "swid")
    public String getSwId() {
        return this.aSwId;
    }

    /**
     * @param aSwId the swId to set
     */
    public void setSwId(final String aSwId) {
        this.aSwId = aSwId;
    }

    /**
     * @return the swVer
     */
    @XmlElement(name = "swver")
    public String getSwVer() {
        return this.aSwVer;
    }

    /**
     * @param aSwVer the swVer to set
     */
    public void setSwVer(final String aSwVer) {
        this.aSwVer = aSwVer;
    }

    /**
     * @return the buildVariant
     */
    @XmlElement(name = "buildvariant")
    public String getBuildVariant() {
        return this.aBuildVariant;
    }

    /**
     * @param aBuildVariant the buildVariant to set
     */
    public void setBuildVariant(final String aBuildVariant) {
        this.aBuildVariant = aBuildVariant;
    }

    /**
     * @return the domain
     */
    @XmlElement(name = "domain")
    public String getDomain() {
        return this.aDomain;
    }

    /**
     * @param aDomain the domain to set
     */
    public void setDomain(final String aDomain) {
        this.aDomain = aDomain;
    }

    /**
     * @return the salesItem
     */
    @XmlElement(name = "salesitem")
    public String getSalesItem() {
        return this.aSalesItem;
    }

    /**
     * @param aSalesItem the salesItem to set
     */
    public void setSalesItem(final String aSalesItem) {
        this.aSalesItem = aSalesItem;
    }

    /**
     * @param aSalesItem the sales item whose id is written as the salesitem; null clears it
     */
    public void setSalesItem(final SalesItem aSalesItem) {
        this.aSalesItem = aSalesItem != null ? aSalesItem.getId() : null;
    }

    /**
     * Written as the "customer" element; a null value leaves the element out.
     */
    @XmlElement(name = "customer")
    public String getCustomer() {
        return aCustomer;
    }

    public void setCustomer(final String aCustomer) {
        this.aCustomer = aCustomer;
    }

    /**
     * @return the updateInfoFiles
     */
    @XmlElement(name = "files")
    public FilesRepresentation getFiles() {
        return this.aUpdateInfoFiles;
    }

    /**
     * @param aUpdateInfoFiles The files to set.
     */
    public void setFiles(final FilesRepresentation aUpdateInfoFiles) {
        this.aUpdateInfoFiles = aUpdateInfoFiles;
    }

    /**
     * @return the updateKDDIProductId
     */
    @XmlElement(name = "kddiproductidafter")
    public String getUpdateKDDIProductId() {
        return aUpdateKDDIProductId;
    }

    /**
     * @param aUpdateKDDIProductId the updateKDDIProductId to set
     */
    public void setUpdateKDDIProductId(final String aUpdateKDDIProductId) {
        this.aUpdateKDDIProductId = aUpdateKDDIProductId;
    }

    /**
     * @return the spc
     */
    @XmlElement(name = "spc")
    public String getSpc() {
        return aSpc;
    }

    /**
     * @param aSpc the spc to set
     */
    public void setSpc(final String aSpc) {
        this.aSpc = aSpc;
    }

    /**
     * @return the androidVersion
     */
    @XmlElement(name = "androidversion")
    public String getAndroidVersion() {
        return aAndroidVersion;
    }

    /**
     * @param aAndroidVersion the androidVersion to set
     */
    public void setAndroidVersion(final String aAndroidVersion) {
        this.aAndroidVersion = aAndroidVersion;
    }

    /**
     * @return the androidVersionUpdateType
     */
    @XmlElement(name = "androidversionupdatetype")
    public String getAndroidVersionUpdateType() {
        return aAndroidVersionUpdateType;
    }

    /**
     * @param aAndroidVersionUpdateType the androidVersionUpdateType to set
     */
    public void setAndroidVersionUpdateType(final String aAndroidVersionUpdateType) {
        this.aAndroidVersionUpdateType = aAndroidVersionUpdateType;
    }

    /**
     * @return the ipsSN
     */
    @XmlElement(name = "ipssn")
    public String getIpsSN() {
        return aIpsSN;
    }

    /**
     * @param aIpsSN the ipsSN to set
     */
    public void setIpsSN(final String aIpsSN) {
        this.aIpsSN = aIpsSN;
    }

    /**
     * {@inheritDoc}
     * @see com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver#populate(com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent)
     */
    @Override
    public boolean populate(TrackingEvent aTrackingEvent) {
        // Always returns false: no tracking event is consumed here.
        return false;
    }
}
