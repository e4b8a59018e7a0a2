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
 * <connectioninfo>
 *      <usblocation>/sys/<kernel version>/devices/platform/<secret>/usb1/<secret></usblocation>
 *      <protocol>FB</protocol>
 * </connectioninfo>
 * }
 * </pre>
 */
@XmlRootElement(name = "connectioninfo")
public class ConnectionInfoRepresentation implements TrackingReceiver {

    /**
     * The USB location of the current connection
     */
    private String aUsbLocation;

    /**
     * A human readable identifier for the used protocol, i.e. Fastboot is FB
     */
    private String aProtocol;

    /**
     * Returns the USB location.
     *
     * @return The USB location
     */
    @XmlElement(name = "usblocation")
    public String getUsbLocation() {
        // A null location leaves the usblocation element out of the XML.
        return aUsbLocation;
    }

    /**
     * Sets the USB location.
     *
     * @param iUsbLocation
     *            The USB location
     */
    public void setUsbLocation(String iUsbLocation) {
        aUsbLocation = iUsbLocation;
    }

    /**
     * Returns the protocol used, i.e. Fastboot is FB.
     *
     * @return The protocol used
     */
    @XmlElement(name = "protocol")
    public String getProtocol() {
        return aProtocol;
    }

    /**
     * Sets the protocol used, i.e. Fastboot is FB.
     *
     * @param iProtocol
     *            The protocol used
     */
    public void setProtocol(String iProtocol) {
        aProtocol = iProtocol;
    }

    /**
     * Always declines the event, so this section changes only through its setters.
     */
    @Override
    public boolean populate(TrackingEvent iEvent) {
        // Returning false passes the event on to the next section in the parent's order.
        return false;
    }
}
