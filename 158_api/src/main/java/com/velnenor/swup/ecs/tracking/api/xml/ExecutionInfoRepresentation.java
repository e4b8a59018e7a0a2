package com.velnenor.swup.ecs.tracking.api.xml;

import com.velnenor.cs.ma.client.eventservice.api.events.tracking.CollectingStatus;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingDataKey;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for the "executioninfo" element; its nested classes have the XML shape of the files,
 * service logic and logs sections.
 */
@XmlRootElement(name = "executioninfo")
public class ExecutionInfoRepresentation implements TrackingReceiver {

    @XmlType(name = "ExecutionInfoFileRepresentation")
    @XmlRootElement(name = "file")
    public static class FileRepresentation {
        private String aContainer;
        private String aName;
        private long aSize;
        private boolean aSuccess;
        private long aDuration;
        private double aSpeed;
        /**
         * @return the container
         */
        @XmlElement(name = "container")
        public String getContainer() {
            return this.aContainer;
        }
        /**
         * @param aContainer the container to set
         */
        public void setContainer(final String aContainer) {
            this.aContainer = aContainer;
        }
        /**
         * @return the name
         */
        @XmlElement(name = "name")
        public String getName() {
            return this.aName;
        }
        /**
         * @param aName the name to set
         */
        public void setName(final String aName) {
            this.aName = aName;
        }
        /**
         * @return the size
         */
        @XmlElement(name = "size")
        public long getSize() {
            return this.aSize;
        }
        /**
         * @param aSize the size to set
         */
        public void setSize(final long aSize) {
            this.aSize = aSize;
        }
        /**
         * @return the duration
         */
        @XmlElement(name = "duration")
        public long getDuration() {
            return this.aDuration;
        }
        /**
         * @param aDuration the duration to set
         */
        public void setDuration(final long aDuration) {
            this.aDuration = aDuration;
        }
        /**
         * @return the speed
         */
        @XmlElement(name = "speed")
        public double getSpeed() {
            return this.aSpeed;
        }
        /**
         * @param aSpeed the speed to set
         */
        public void setSpeed(final double aSpeed) {
            this.aSpeed = aSpeed;
        }
        /**
         * @return the success
         */
        @XmlElement(name = "success")
        public boolean isSuccess() {
            return this.aSuccess;
        }
        /**
         * @param aSuccess the success to set
         */
        public void setSuccess(final boolean aSuccess) {
            this.aSuccess = aSuccess;
        }
    }

    /**
     * The type name likewise keeps this apart from UpdateInfoRepresentation.FilesRepresentation.
     */
    @XmlType(name = "ExecutionInfoFilesRepresentation")
    @XmlRootElement
    public static class FilesRepresentation {

        /**
         * The list starts empty rather than null, so the "files" element is still written with no
         * "file" children, and callers can add to the list returned by the getter without a null
         * check.
         */
        private List<FileRepresentation> aFiles = new LinkedList<ExecutionInfoRepresentation.FileRepresentation>();

        /**
         * @return the files
         */
        @XmlElement(name = "file")
        public List<FileRepresentation> getExecutionFilesList() {
            return this.aFiles;
        }

        /**
         * @param aFiles the files to set
         */
        public void setExecutionFilesList(final List<FileRepresentation> aFiles) {
            this.aFiles = aFiles;
        }
    }

    public static class ServiceLogicRepresentation {

        private String aSymbolicName;
        private String aVersion;

        /**
         * @return the symbolicName
         */
        @XmlElement(name = "symbolicname")
        public String getSymbolicName() {
            return this.aSymbolicName;
        }

        /**
         * @param aSymbolicName the symbolicName to set
         */
        public void setSymbolicName(final String aSymbolicName) {
            this.aSymbolicName = aSymbolicName;
        }

        /**
         * @return the version
         */
        @XmlElement(name = "version")
        public String getVersion() {
            return this.aVersion;
        }

        /**
         * @param aVersion the version to set
         */
        public void setVersion(final String aVersion) {
            this.aVersion = aVersion;
        }
    }

    @XmlRootElement(name = "log")
    public static class LogRepresentation {

        private String aComment;
        private String aData;
        private boolean aViewable;
        private String aExtension;
        /**
         * @return the comment
         */
        @XmlElement(name = "comment")
        public String getComment() {
            return this.aComment;
        }
        /**
         * @param aComment the comment to set
         */
        public void setComment(final String aComment) {
            this.aComment = aComment;
        }
        /**
         * @return whether the log is viewable
         */
        @XmlElement(name = "viewable")
        public boolean isViewable() {
            return this.aViewable;
        }
        /**
         * @param aViewable whether the log is viewable
         */
        public void setViewable(final boolean aViewable) {
            this.aViewable = aViewable;
        }
        /**
         * @return the extension
         */
        @XmlElement(name = "extension")
        public String getExtension() {
            return this.aExtension;
        }
        /**
         * @param aExtension the extension to set
         */
        public void setExtension(final String aExtension) {
            this.aExtension = aExtension;
        }
        /**
         * @return the data
         */
        @XmlElement(name = "data")
        public String getData() {
            return this.aData;
        }
        /**
         * @param aData the data to set
         */
        public void setData(final String aData) {
            this.aData = aData;
        }
    }

    @XmlRootElement
    public static class LogsRepresentation {

        /**
         * The list starts empty, so callers can append logs through getLogs() without first
         * creating one.
         */
        private List<LogRepresentation> aLogs = new ArrayList<LogRepresentation>();

        /**
         * @return the logs
         */
        @XmlElement(name = "log")
        public List<LogRepresentation> getLogs() {
            return this.aLogs;
        }

        /**
         * @param aLogs the logs to set
         */
        public void setLogs(final List<LogRepresentation> aLogs) {
            this.aLogs = aLogs;
        }
    }

    private String aDongleId;
    private String aExitState;
    private int aResultCode;
    private String aResultDescription;
    private long aDuration;
    private double aMaxSpeed;
    private Boolean aDeviceActivated;
    private Boolean aDeviceActivationPerformed;
    /**
     * The nested sections start as empty objects, so a new instance serializes them as present but
     * empty elements and the getters do not return null unless a setter stores null.
     */
    private ServiceLogicRepresentation aExecutionInfoServiceLogic = new ServiceLogicRepresentation();
    private FilesRepresentation aExecutionInfoFiles = new FilesRepresentation();
    private LogsRepresentation aExecutionInfoLogs = new LogsRepresentation();
    /**
     * Starts as NOT_APPLICABLE, so the status element has a value even when no RCA data collection
     * event arrives.
     */
    private CollectingStatus aRCADataCollectingStatus = CollectingStatus.NOT_APPLICABLE;

    /**
     * @return the aDongleId
     */
    @XmlElement(name = "dongleid")
    public String getDongleId() {
        return this.aDongleId;
    }

    /**
     * @param aDongleId the dongleId to set
     */
    public void setDongleId(final String aDongleId) {
        this.aDongleId = aDongleId;
    }

    /**
     * @return the exitState
     */
    @XmlElement(name = "exitstate")
    public String getExitState() {
        return this.aExitState;
    }

    /**
     * @param aExitState the exitState to set
     */
    public void setExitState(final String aExitState) {
        this.aExitState = aExitState;
    }

    /**
     * @return the resultCode
     */
    @XmlElement(name = "resultcode")
    public int getResultCode() {
        return this.aResultCode;
    }

    /**
     * @param aResultCode the resultCode to set
     */
    public void setResultCode(final int aResultCode) {
        this.aResultCode = aResultCode;
    }

    /**
     * @return the resultDescription
     */
    @XmlElement(name = "resultdescription")
    public String getResultDescription() {
        return this.aResultDescription;
    }

    /**
     * @param aResultDescription the resultDescription to set
     */
    public void setResultDescription(final String aResultDescription) {
        this.aResultDescription = aResultDescription;
    }

    /**
     * @return the duration
     */
    @XmlElement(name = "duration")
    public long getDuration() {
        return this.aDuration;
    }

    /**
     * @param aDuration the duration to set
     */
    public void setDuration(final long aDuration) {
        this.aDuration = aDuration;
    }

    /**
     * @return the maxSpeed
     */
    @XmlElement(name = "maxspeed")
    public double getMaxSpeed() {
        return this.aMaxSpeed;
    }

    /**
     * @param aMaxSpeed the maxSpeed to set
     */
    public void setMaxSpeed(final double aMaxSpeed) {
        this.aMaxSpeed = aMaxSpeed;
    }

    /**
     * @return the executionInfoServiceLogic
     */
    @XmlElement(name = "servicelogic")
    public ServiceLogicRepresentation getServiceLogic() {
        return this.aExecutionInfoServiceLogic;
    }

    /**
     * @param aExecutionInfoServiceLogic the executionInfoServiceLogic to set
     */
    public void setServiceLogic(final ServiceLogicRepresentation aExecutionInfoServiceLogic) {
        this.aExecutionInfoServiceLogic = aExecutionInfoServiceLogic;
    }

    /**
     * @return the files
     */
    @XmlElement(name = "files")
    public FilesRepresentation getFiles() {
        return this.aExecutionInfoFiles;
    }

    /**
     * @param aExecutionInfoFiles The executionInfoFiles to set.
     */
    public void setFiles(final FilesRepresentation aExecutionInfoFiles) {
        this.aExecutionInfoFiles = aExecutionInfoFiles;
    }

    /**
     * @return the logs
     */
    @XmlElement(name = "logs")
    public LogsRepresentation getLogs() {
        return this.aExecutionInfoLogs;
    }

    /**
     * @param aExecutionInfoLogs the logs to set
     */
    public void setLogs(final LogsRepresentation aExecutionInfoLogs) {
        this.aExecutionInfoLogs = aExecutionInfoLogs;
    }

    /**
     * @return the deviceActivated, null if not known
     */
    @XmlElement(name = "deviceactivated")
    public Boolean getDeviceActivated() {
        return this.aDeviceActivated;
    }

    /**
     * @param aDeviceActivated the deviceActivated to set
     */
    public void setDeviceActivated(final Boolean aDeviceActivated) {
        this.aDeviceActivated = aDeviceActivated;
    }

    /**
     * @return the deviceActivationPerformed, null if not known
     */
    @XmlElement(name = "deviceactivationperformed")
    public Boolean getDeviceActivationPerformed() {
        return this.aDeviceActivationPerformed;
    }

    /**
     * @param aDeviceActivationPerformed the deviceActivationPerformed to set
     */
    public void setDeviceActivationPerformed(final Boolean aDeviceActivationPerformed) {
        this.aDeviceActivationPerformed = aDeviceActivationPerformed;
    }

    /**
     * @return the rcadatacollectingstatus
     */
    @XmlElement(name = "rcadatacollectingstatus")
    public String getRCADataCollectingStatus() {
        // The enum is written by its constant name; a null set here would throw, but only populate
        // sets it, and always to a valueOf result.
        return this.aRCADataCollectingStatus.name();
    }

    /**
     * @param status the rcadatacollectingstatus to set
     */
    private void setRCADataCollectingStatus(CollectingStatus status) {
        // Private, so the status changes only through populate.
        this.aRCADataCollectingStatus = status;
    }

    /**
     * {@inheritDoc}
     * @see com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver#populate(com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent)
     */
    @Override
    public boolean populate(TrackingEvent aTrackingEvent) {
        // Only the RCADataCollection key is handled; any other key is left to other receivers and
        // reported as not consumed.
        if (aTrackingEvent.getKey().equals(TrackingDataKey.RCADataCollection)) {
            // The event value must be the exact name of a CollectingStatus constant; valueOf
            // throws IllegalArgumentException for any other text and NullPointerException for
            // null, and the status is then left unchanged.
            setRCADataCollectingStatus(CollectingStatus.valueOf(aTrackingEvent.getValueAsString()));
            // True tells the caller this event was consumed by this receiver.
            return true;
        }
        return false;
    }
}
