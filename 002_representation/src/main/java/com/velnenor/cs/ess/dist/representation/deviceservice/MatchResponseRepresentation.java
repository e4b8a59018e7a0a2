/*
 * Binds the XML root element match-response, which holds a device-problem string followed by a
 * device-service-info list. Unlike the other representations here, it is mutable and has a public
 * default constructor, and its JAXB annotations sit on the setters, so each getter and setter pair
 * forms one bound property. The propOrder entries are those property names, so renaming an
 * accessor also requires updating propOrder.
 */
package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * For representing match response.
 *
 */

@XmlRootElement(name = "match-response")
@XmlType(propOrder =
{ "deviceProblemRepresentation", "deviceServiceInfoListRepresentation" })
public class MatchResponseRepresentation
{

    private String deviceProblemRepresentation;
    private DeviceServiceInfoListRepresentation deviceServiceInfoListRepresentation;

    /**
     * @return the device problem
     */
    public String getDeviceProblemRepresentation()
    {
        return deviceProblemRepresentation;
    }

    // Together with the getter, this setter forms the device-problem element property.
    @XmlElement(name =
        "device-problem")
    public void setDeviceProblemRepresentation(final String deviceProblemRepresentation)
    {
        this.deviceProblemRepresentation = deviceProblemRepresentation;
    }

    /**
     * @return the {@link DeviceServiceInfoListRepresentation}
     */
    public DeviceServiceInfoListRepresentation getDeviceServiceInfoListRepresentation()
    {
        return deviceServiceInfoListRepresentation;
    }

    // The element name comes from the root element of the referenced class, so the list is written
    // as device-service-infos.
    @XmlElementRef
    public void setDeviceServiceInfoListRepresentation(
            final DeviceServiceInfoListRepresentation deviceServiceInfoListRepresentation)
    {
        this.deviceServiceInfoListRepresentation = deviceServiceInfoListRepresentation;
    }

    @Override
    public int hashCode()
    {
        // Combines the list hash, then the problem hash, with a null field counting as 0; with
        // both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceServiceInfoListRepresentation == null) ? 0
                : deviceServiceInfoListRepresentation.hashCode());
        result = prime * result + ((deviceProblemRepresentation == null) ? 0 : deviceProblemRepresentation.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final MatchResponseRepresentation other = (MatchResponseRepresentation) obj;
        // Each field is compared null-safely, using the same two fields as hashCode so that equal
        // objects hash alike.
        if (deviceServiceInfoListRepresentation == null)
        {
            if (other.deviceServiceInfoListRepresentation != null)
            {
                return false;
            }
        }
        else if (!deviceServiceInfoListRepresentation.equals(other.deviceServiceInfoListRepresentation))
        {
            return false;
        }
        if (deviceProblemRepresentation == null)
        {
            if (other.deviceProblemRepresentation != null)
            {
                return false;
            }
        }
        else if (!deviceProblemRepresentation.equals(other.deviceProblemRepresentation))
        {
            return false;
        }
        return true;
    }

}
