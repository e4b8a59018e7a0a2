/*
 * JAXB section describing one execution run: dongle id, exit state, a numeric result code with
 * description, a duration string, the service logic bundle, the processed files and attached logs.
 * ServiceLogic and the file list are created with the object, but the log list is not. getLogs
 * therefore returns null until setLogs is called, and callers must create that list before adding
 * entries. Nested static classes define the content of each file entry, each log and the service
 * logic.
 */
package com.velnenor.cs.ess.tracking.xml;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "executioninfo")
public class ExecutionInfoRepresentation {

    private String aDongleId;

    private String aExitState;

    /**
     * A primitive int, so a result code is always written, and 0 is also what an unset code looks
     * like.
     */
    private int aResultCode;

    private String aResultDescription;

    /**
     * Kept as a string here, unlike the int durations recorded for each file below.
     */
    private String aDuration;

    private ServiceLogic aServicelogicBundles = new ServiceLogic();

    /**
     * Each ExecutionInfoFile added to this live list marshals as one files element. The class's
     * own file root name is used only when it is marshalled alone.
     */
    private ArrayList<ExecutionInfoFile> aFiles = new ArrayList<ExecutionInfoFile>();

    /**
     * No initializer: a null list writes no logs elements, and getLogs().add(...) throws
     * NullPointerException until a list is set.
     */
    private ArrayList<Log> aLogs;

    @XmlElement(name = "dongleid")
    public String getDongleid() {
        return aDongleId;
    }

    public void setDongleid(String aDongleId) {
        this.aDongleId = aDongleId;
    }

    @XmlElement(name = "exitstate")
    public String getExitstate() {
        return aExitState;
    }

    public void setExitstate(String aExitState) {
        this.aExitState = aExitState;
    }

    @XmlElement(name = "resultcode")
    public int getResultcode() {
        return aResultCode;
    }

    public void setResultcode(int aResultCode) {
        this.aResultCode = aResultCode;
    }

    @XmlElement(name = "resultdescription")
    public String getResultdescription() {
        return aResultDescription;
    }

    public void setResultdescription(String aResultDescription) {
        this.aResultDescription = aResultDescription;
    }

    @XmlElement(name = "duration")
    public String getDuration() {
        return aDuration;
    }

    public void setDuration(String aDuration) {
        this.aDuration = aDuration;
    }

    @XmlElement(name = "servicelogic")
    public ServiceLogic getServicelogic() {
        return aServicelogicBundles;
    }

    public void setServicelogic(ServiceLogic aServicelogicBundles) {
        this.aServicelogicBundles = aServicelogicBundles;
    }

    @XmlElement(name = "files")
    public ArrayList<ExecutionInfoFile> getFiles() {
        return aFiles;
    }

    public void setFiles(ArrayList<ExecutionInfoFile> aFiles) {
        this.aFiles = aFiles;
    }

    @XmlElement(name = "logs")
    public ArrayList<Log> getLogs() {
        return aLogs;
    }

    public void setLogs(ArrayList<Log> aLogs) {
        this.aLogs = aLogs;
    }

    /**
     * Outcome of handling one file: container and name, a success flag, processing and download
     * durations as ints, and the download source and server strings.
     */
    @XmlRootElement(name = "file")
    public static class ExecutionInfoFile {

        private String aContainer;

        private String aName;

        /**
         * A primitive boolean, so every file entry carries success, false by default.
         */
        private boolean aSuccess;

        private int aDuration;

        private int aDownloadduration;

        private String aDownloadsource;

        private String aDownloadserver;

        @XmlElement(name = "container")
        public String getContainer() {
            return aContainer;
        }

        public void setContainer(String aContainer) {
            this.aContainer = aContainer;
        }

        @XmlElement(name = "name")
        public String getName() {
            return aName;
        }

        public void setName(String aName) {
            this.aName = aName;
        }

        @XmlElement(name = "success")
        public boolean isSuccess() {
            return aSuccess;
        }

        public void setSuccess(boolean aSuccess) {
            this.aSuccess = aSuccess;
        }

        @XmlElement(name = "duration")
        public int getDuration() {
            return aDuration;
        }

        public void setDuration(int aDuration) {
            this.aDuration = aDuration;
        }

        @XmlElement(name = "downloadduration")
        public int getDownloadduration() {
            return aDownloadduration;
        }

        public void setDownloadduration(int aDownloadduration) {
            this.aDownloadduration = aDownloadduration;
        }

        @XmlElement(name = "downloadsource")
        public String getDownloadsource() {
            return aDownloadsource;
        }

        public void setDownloadsource(String aDownloadsource) {
            this.aDownloadsource = aDownloadsource;
        }

        @XmlElement(name = "downloadserver")
        public String getDownloadserver() {
            return aDownloadserver;
        }

        public void setDownloadserver(String aDownloadserver) {
            this.aDownloadserver = aDownloadserver;
        }
    }

    /**
     * A free-text comment plus a data string; both are omitted while null.
     */
    @XmlRootElement(name = "log")
    public static class Log {

        private String aComment;

        private String aData;

        @XmlElement(name = "comment")
        public String getComment() {
            return aComment;
        }

        public void setComment(String aComment) {
            this.aComment = aComment;
        }

        @XmlElement(name = "data")
        public String getData() {
            return aData;
        }

        public void setData(String aData) {
            this.aData = aData;
        }
    }

    /**
     * Has no root annotation; it is marshalled only as the servicelogic property of the enclosing
     * class, with symbolicname and version children.
     */
    public static class ServiceLogic {

        private String aSymbolicName;

        private String aVersion;

        @XmlElement(name = "symbolicname")
        public String getSymbolicname() {
            return aSymbolicName;
        }

        public void setSymbolicname(String aSymbolicName) {
            this.aSymbolicName = aSymbolicName;
        }

        @XmlElement(name = "version")
        public String getVersion() {
            return aVersion;
        }

        public void setVersion(String aVersion) {
            this.aVersion = aVersion;
        }
    }

}
