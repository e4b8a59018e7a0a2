/*
 * Holds display data for a service: a line-separated files description, a total size and an
 * Android version, all set only through the nested Builder. build derives the description from
 * whichever collection is first non-empty, checking software components, then service file infos,
 * then file resources, and derives the size from file infos, then file resources. buildError
 * instead puts the error message in the description, sets size to zero and leaves the Android
 * version null.
 */
package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.domain.service.FileInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;

import java.util.Collection;
import java.util.stream.Collectors;

public class ServiceProperties {
    private long size;
    private String filesDescription;
    private String aAndroidVersion;

    public String getFileDescription() {
        return filesDescription;
    }

    public long getSize() {
        return size;
    }

    public String getAndroidVersion() {
        return aAndroidVersion;
    }

    public static class Builder {

        private Collection<SoftwareComponent> softwareComponents;
        private Collection<ServiceFileInfo> fileInfos;
        private Collection<FileResource> fileResources;
        private String aAndroidVersion;

        /**
         * No with-method sets this field, so it stays 0 and build always falls through to
         * calculateSizeFromFiles.
         */
        private long size;
        private String errorMessage;

        public Builder withAndroidVersion(final String pAndroidVersion) {
            this.aAndroidVersion = pAndroidVersion;
            return this;
        }

        public Builder withFileResources(final Collection<FileResource> pFiles) {
            this.fileResources = pFiles;
            return this;
        }

        public Builder withServiceFileInfos(final Collection<ServiceFileInfo> pFiles) {
            this.fileInfos = pFiles;
            return this;
        }

        public Builder withSoftwareComponents(final Collection<SoftwareComponent> pSoftwareComponents) {
            this.softwareComponents = pSoftwareComponents;
            return this;
        }

        public Builder withErrorMessage(final String pMessage) {
            this.errorMessage = pMessage;
            return this;
        }

        public ServiceProperties build() {
            ServiceProperties serviceProp = new ServiceProperties();
            serviceProp.filesDescription = createFilesDescription(softwareComponents, fileInfos, fileResources);
            // Example: with no explicit size and file infos of sizes 100 and 250, the size is 350,
            // and any file resources are ignored.
            serviceProp.size = size > 0 ? size : calculateSizeFromFiles(fileInfos, fileResources);
            serviceProp.aAndroidVersion = aAndroidVersion;
            return serviceProp;
        }

        /**
         * Ignores every collection and the Android version; a null errorMessage gives a null
         * description.
         */
        public ServiceProperties buildError() {
            ServiceProperties serviceProp = new ServiceProperties();
            serviceProp.filesDescription = errorMessage;
            serviceProp.size = 0;
            return serviceProp;
        }

        private static long calculateSizeFromFiles(final Collection<ServiceFileInfo> pFiles, final Collection<FileResource> pFileResources) {
            // File infos win whenever they are non-empty, so file resources only count when the
            // infos are null or empty, and 0 results when both are.
            if (pFiles != null && !pFiles.isEmpty()) {
                long vFileSize = pFiles.stream()
                        .collect(Collectors.summingLong(FileInfo::getFileSize));
                return vFileSize;
            } else if (pFileResources != null && !pFileResources.isEmpty()) {
                long vFileSize = pFileResources.stream()
                        .collect(Collectors.summingLong(FileResource::getSize));
                return vFileSize;
            } else {
                return 0L;
            }
        }

        private static String createFilesDescription(final Collection<SoftwareComponent> pSoftwareComponents,
                                                     final Collection<ServiceFileInfo> pFiles, final Collection<FileResource> pFileResources) {
            // Each branch sorts the user-friendly strings before joining them with the platform
            // line separator, so the output does not depend on collection order; for example,
            // components rendering as B and A come out as A, then B.
            if (pSoftwareComponents != null && !pSoftwareComponents.isEmpty()) {
                return pSoftwareComponents
                        .stream()
                        .map(SoftwareComponent::toUserFriendlyString)
                        .sorted()
                        .collect(Collectors.joining(System.lineSeparator()));
            } else if (pFiles != null && !pFiles.isEmpty()) {
                return pFiles
                        .stream()
                        .map(ServiceFileInfo::toUserFriendlyString)
                        .sorted()
                        .collect(Collectors.joining(System.lineSeparator()));
            } else if (pFileResources != null && !pFileResources.isEmpty()) {
                return pFileResources
                        .stream()
                        .map(FileResource::toUserFriendlyString)
                        .sorted()
                        .collect(Collectors.joining(System.lineSeparator()));
            } else {
                // Returns an empty string, not null, when all three inputs are null or empty.
                return "";
            }
        }
    }
}
