/*
 * Maps the root "tracking" XML element, which holds a required checksum and a nested
 * connected-device tracking element. The class records no events itself: populate hands each event
 * to the nested element and returns its answer. The nested element exists from construction, so
 * populate works before any setter is called; replacing it with setConnectedDeviceTracking
 * redirects later events.
 */
package com.velnenor.swup.ecs.tracking.api.xml;

import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tracking")
public class TrackingRepresentation implements TrackingReceiver {

    private String aChecksum;
    /**
     * Created eagerly so populate always has a target; setting it to null makes populate throw
     * NullPointerException.
     */
    private ConnectedDeviceTrackingRepresentation aConnectedDeviceTracking = new ConnectedDeviceTrackingRepresentation();

    /**
     * @return the checksum
     */
    @XmlElement(required = true)
    public String getChecksum() {
        // No name is given, so JAXB names the element "checksum" after the getter.
        return this.aChecksum;
    }

    /**
     * @param aChecksum the checksum to set
     */
    public void setChecksum(final String aChecksum) {
        this.aChecksum = aChecksum;
    }

    /**
     * @return the aConnectedDeviceTracking
     */
    @XmlElement(required = true, name = "connecteddevicetracking")
    public ConnectedDeviceTrackingRepresentation getConnectedDeviceTracking() {
        return aConnectedDeviceTracking;
    }

    /**
     * @param aConnectedDeviceTracking The connectedDeviceTracking to set.
     */
    public void setConnectedDeviceTracking(final ConnectedDeviceTrackingRepresentation aConnectedDeviceTracking) {
        this.aConnectedDeviceTracking = aConnectedDeviceTracking;
    }

    /**
     * {@inheritDoc}
     * @see com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver#populate(com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent)
     */
    @Override
    public boolean populate(TrackingEvent aTrackingEvent) {
        // Returns whatever the nested element reports; this class handles no event keys of its
        // own.
        return aConnectedDeviceTracking.populate(aTrackingEvent);
    }
}
