/*
 * Top-level body of a tracking report: session and update ids, client start and end times, and six
 * nested sections for environment, client, device, update, connection and execution info. Every
 * nested section is created with the object, so a caller can fill it through its getter, for
 * example getDeviceinfo().setModel(...), without building it first. A setter swaps in a whole
 * section, and the old object is then no longer part of the report.
 */
package com.velnenor.cs.ess.tracking.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connecteddevicetracking")
public class ConnectedDeviceTrackingRepresentation {

    private String aSessionId;

    private String aUpdateId;

    /**
     * Both times are primitive longs, so they default to 0 and are always marshalled, even when
     * never set.
     */
    private long aClientStartTime;

    private long aClientEndTime;

    /**
     * Marshalled under the property name enviromentinfo here. The environmentinfo root name on
     * that class applies only when it is marshalled on its own.
     */
    private EnviromentInfoRepresentation aEnviromentInfo = new EnviromentInfoRepresentation();

    private ClientInfoRepresentation aClientInfo = new ClientInfoRepresentation();

    private DeviceInfoRepresentation aDeviceInfo = new DeviceInfoRepresentation();

    private UpdateInfoRepresentation aUpdateInfo = new UpdateInfoRepresentation();

    private ConnectionInfoRepresentation aConnectionInfo = new ConnectionInfoRepresentation();

    private ExecutionInfoRepresentation aExecutionInfo = new ExecutionInfoRepresentation();

    @XmlElement(name = "sessionid")
    public String getSessionid() {
        return aSessionId;
    }

    public void setSessionid(String aSessionId) {
        this.aSessionId = aSessionId;
    }

    @XmlElement(name = "updateid")
    public String getUpdateid() {
        return aUpdateId;
    }

    public void setUpdateid(String aUpdateId) {
        this.aUpdateId = aUpdateId;
    }

    @XmlElement(name = "clientstarttime")
    public long getClientstarttime() {
        return aClientStartTime;
    }

    public void setClientstarttime(long aClientStartTime) {
        this.aClientStartTime = aClientStartTime;
    }

    @XmlElement(name = "clientendtime")
    public long getClientendtime() {
        return aClientEndTime;
    }

    public void setClientendtime(long aClientEndTime) {
        this.aClientEndTime = aClientEndTime;
    }

    @XmlElement(name = "enviromentinfo")
    public EnviromentInfoRepresentation getEnviromentinfo() {
        return aEnviromentInfo;
    }

    /**
     * Passing null drops the enviromentinfo element from the report and makes getEnviromentinfo
     * return null, so callers that fill fields through the getter would then fail.
     */
    public void setEnviromentinfo(EnviromentInfoRepresentation aEnviromentInfo) {
        this.aEnviromentInfo = aEnviromentInfo;
    }

    @XmlElement(name = "clientinfo")
    public ClientInfoRepresentation getClientinfo() {
        return aClientInfo;
    }

    public void setClientinfo(ClientInfoRepresentation aClientInfo) {
        this.aClientInfo = aClientInfo;
    }

    @XmlElement(name = "deviceinfo")
    public DeviceInfoRepresentation getDeviceinfo() {
        return aDeviceInfo;
    }

    public void setDeviceinfo(DeviceInfoRepresentation aDeviceInfo) {
        this.aDeviceInfo = aDeviceInfo;
    }

    @XmlElement(name = "updateinfo")
    public UpdateInfoRepresentation getUpdateinfo() {
        return aUpdateInfo;
    }

    public void setUpdateinfo(UpdateInfoRepresentation aUpdateInfo) {
        this.aUpdateInfo = aUpdateInfo;
    }

    @XmlElement(name = "connectioninfo")
    public ConnectionInfoRepresentation getConnectioninfo() {
        return aConnectionInfo;
    }

    public void setConnectioninfo(ConnectionInfoRepresentation aConnectionInfo) {
        this.aConnectionInfo = aConnectionInfo;
    }

    @XmlElement(name = "executioninfo")
    public ExecutionInfoRepresentation getExecutioninfo() {
        return aExecutionInfo;
    }

    public void setExecutioninfo(ExecutionInfoRepresentation aExecutionInfo) {
        this.aExecutionInfo = aExecutionInfo;
    }
}
