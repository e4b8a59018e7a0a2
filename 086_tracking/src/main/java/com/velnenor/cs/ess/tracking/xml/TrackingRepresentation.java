/*
 * Root of the tracking XML: a tracking element holding a checksum and one connecteddevicetracking
 * body. That body is created with the object and, having no setter, is filled only through its
 * getter.
 */
package com.velnenor.cs.ess.tracking.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="tracking")
public class TrackingRepresentation {

    private String checksum;

    private ConnectedDeviceTrackingRepresentation connecteddevicetracking = new ConnectedDeviceTrackingRepresentation();

    /**
     * With no name given, element names come from the property names, checksum and
     * connecteddevicetracking. The required flag marks them as mandatory in a schema generated
     * from this class.
     */
    @XmlElement(required = true)
    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @XmlElement(required = true)
    public ConnectedDeviceTrackingRepresentation getConnecteddevicetracking() {
        return connecteddevicetracking;
    }

}
