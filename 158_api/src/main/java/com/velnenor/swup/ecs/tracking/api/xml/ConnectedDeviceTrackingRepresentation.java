package com.velnenor.swup.ecs.tracking.api.xml;

import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation for connected device tracking
 *
 * <pre>
 * {@literal
 * <connecteddevicetracking>
 *     <sessionid>9FF8B394-3C50-44D2-BE92-A88D6F74F31A</sessionid>
 *     <updateid>9FF8B394-3C50-44D2-BE92-A88D6F74F31A</updateid>
 *     <clientstarttime>80332212354_224</clientstarttime>
 *     <clientendtime>80800829361_245</clientendtime>
 *     <enviromentinfo/>
 *     <clientinfo/>
 *     <deviceinfo/>
 *     <updateinfo/>
 *     <connectioninfo/>
 *     <executioninfo/>
 * </connecteddevicetracking>
 * }
 * </pre>
 */
@XmlRootElement(name = "connecteddevicetracking")
public class ConnectedDeviceTrackingRepresentation implements TrackingReceiver {

    /**
     * The current session id
     */
    private String aSessionId;

    /**
     * The update id used by the ECS / Endpoint client
     */
    private String aUpdateId;

    /**
     * Client session start and endtime in milliseconds
     */
    private long aClientStartTime;
    /**
     * Like the start time, this is a primitive that defaults to 0, so clientendtime is written
     * even when unset.
     */
    private long aClientEndTime;

    /**
     * Nested information
     */
    private EnviromentInfoRepresentation aEnviromentInfo =
            new EnviromentInfoRepresentation();

    private ClientInfoRepresentation aClientInfo =
            new ClientInfoRepresentation();

    private DeviceInfoRepresentation aDeviceInfo =
            new DeviceInfoRepresentation();

    private UpdateInfoRepresentation aUpdateInfo =
            new UpdateInfoRepresentation();

    private ConnectionInfoRepresentation aConnectionInfo =
            new ConnectionInfoRepresentation();

    private ExecutionInfoRepresentation aExecutionInfo =
            new ExecutionInfoRepresentation();

    /**
     * Returns the sessionId
     *
     * @return The session id
     */
    @XmlElement(name = "sessionid")
    public String getSessionId() {
        // A null session id is omitted from the XML rather than written as an empty element.
        return aSessionId;
    }

    /**
     * Sets the sessionId
     *
     * @param iSessionId
     *            The sessionId to set.
     */
    public void setSessionId(String iSessionId) {
        aSessionId = iSessionId;
    }

    /**
     * Returns the updateId
     *
     * @return The update id
     */
    @XmlElement(name = "updateid")
    public String getUpdateId() {
        return aUpdateId;
    }

    /**
     * Sets the updateId
     *
     * @param iUpdateId
     *            The updateId to set.
     */
    public void setUpdateId(String iUpdateId) {
        aUpdateId = iUpdateId;
    }

    /**
     * Returns the start time, represented as a timestamp in milliseconds.
     *
     * @return The start time
     */
    @XmlElement(name = "clientstarttime")
    public long getClientStartTime() {
        return aClientStartTime;
    }

    /**
     * Sets the start time, represented as a timestamp in milliseconds.
     *
     * @param iClientStartTime
     *            The start time
     */
    public void setClientStartTime(long iClientStartTime) {
        aClientStartTime = iClientStartTime;
    }

    /**
     * Returns the end time, represented as a timestamp in milliseconds.
     *
     * @return The end time
     */
    @XmlElement(name = "clientendtime")
    public long getClientEndTime() {
        return aClientEndTime;
    }

    /**
     * Sets the end time, represented as a timestamp in milliseconds.
     *
     * @param iClientEndTime
     *            The end time
     */
    public void setClientEndTime(long iClientEndTime) {
        aClientEndTime = iClientEndTime;
    }

    /**
     * Returns the environment information.
     *
     * @return The environment information
     */
    @XmlElement(name = "enviromentinfo")
    public EnviromentInfoRepresentation getEnviromentInfo() {
        return aEnviromentInfo;
    }

    /**
     * Sets the environment information.
     *
     * @param iEnviromentInfo
     *            The environment information
     */
    public void setEnviromentInfo(EnviromentInfoRepresentation iEnviromentInfo) {
        aEnviromentInfo = iEnviromentInfo;
    }

    /**
     * Returns the client information.
     *
     * @return The client information.
     */
    @XmlElement(name = "clientinfo")
    public ClientInfoRepresentation getClientInfo() {
        return aClientInfo;
    }

    /**
     * Sets the client information.
     *
     * @param iClientInfo
     *            The client information
     */
    public void setClientInfo(ClientInfoRepresentation iClientInfo) {
        // Unlike setDeviceInfo, this accepts null. A later populate call would then throw
        // NullPointerException.
        aClientInfo = iClientInfo;
    }

    /**
     * Returns the device information.
     *
     * @return The device information.
     */
    @XmlElement(name = "deviceinfo")
    public DeviceInfoRepresentation getDeviceInfo() {
        return aDeviceInfo;
    }

    /**
     * Sets the device information.
     *
     * @param iDeviceInfo
     *            The device information
     */
    public void setDeviceInfo(DeviceInfoRepresentation iDeviceInfo) {
        // Ignores null so the deviceinfo child always exists and populate can call it. Passing
        // null keeps the previous object instead of clearing it.
        if (iDeviceInfo != null) {
            aDeviceInfo = iDeviceInfo;
        }
    }

    /**
     * Returns the update information.
     *
     * @return The update information.
     */
    @XmlElement(name = "updateinfo")
    public UpdateInfoRepresentation getUpdateInfo() {
        return aUpdateInfo;
    }

    /**
     * Sets the update information.
     *
     * @param iUpdateInfo
     *            The update information
     */
    public void setUpdateInfo(UpdateInfoRepresentation iUpdateInfo) {
        // Accepts null, which makes a later populate call throw NullPointerException.
        aUpdateInfo = iUpdateInfo;
    }

    /**
     * Returns the connection information.
     *
     * @return The connection information
     */
    @XmlElement(name = "connectioninfo")
    public ConnectionInfoRepresentation getConnectionInfo() {
        return aConnectionInfo;
    }

    /**
     * Sets the connection information.
     *
     * @param iConnectionInfo
     *            The connection information
     */
    public void setConnectionInfo(ConnectionInfoRepresentation iConnectionInfo) {
        // Accepts null, which makes a later populate call throw NullPointerException.
        aConnectionInfo = iConnectionInfo;
    }

    /**
     * Returns the execution information.
     *
     * @return The execution information
     */
    @XmlElement(name = "executioninfo")
    public ExecutionInfoRepresentation getExecutionInfo() {
        return aExecutionInfo;
    }

    /**
     * Sets the execution information.
     *
     * @param iExecutionInfo
     *            The execution information
     */
    public void setExecutionInfo(ExecutionInfoRepresentation iExecutionInfo) {
        // Accepts null, which makes a later populate call throw NullPointerException.
        aExecutionInfo = iExecutionInfo;
    }

    /**
     * Offers the event to the children in a fixed order and stops at the first one that returns
     * true. Each event reaches at most one section, so reordering these checks changes which
     * section receives it.
     */
    @Override
    public boolean populate(TrackingEvent iEvent) {

        // Environment info is asked first, so it takes any event that it and a later section would
        // both accept.
        if (aEnviromentInfo.populate(iEvent)) {
            return true;
        }
        if (aClientInfo.populate(iEvent)) {
            return true;
        }
        if (aDeviceInfo.populate(iEvent)) {
            return true;
        }
        if (aUpdateInfo.populate(iEvent)) {
            return true;
        }
        if (aConnectionInfo.populate(iEvent)) {
            return true;
        }
        if (aExecutionInfo.populate(iEvent)) {
            return true;
        }
        // No child accepted the event.
        return false;
    }
}
