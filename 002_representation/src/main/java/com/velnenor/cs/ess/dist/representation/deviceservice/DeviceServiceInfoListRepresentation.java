package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * List representation that contains a list of {@link AbstractDeviceServiceInfoRepresentation} representations
 *
 */
@XmlRootElement(name = "device-service-infos")
public class DeviceServiceInfoListRepresentation
{
    /**
     * The list of DeviceServiceInfoRepresentation representations.
     */
    @XmlElementRef
    private final List<AbstractDeviceServiceInfoRepresentation> aDeviceServiceInfos;

    /**
     * Initializes a new instance.
     */
    public DeviceServiceInfoListRepresentation()
    {
        // Holds both subclasses named in the XmlSeeAlso; XmlElementRef picks each element name
        // from the concrete class.
        aDeviceServiceInfos = new ArrayList<>();
    }

    /**
     * @return The list of device service info representations.
     */
    public List<AbstractDeviceServiceInfoRepresentation> getRepresentations()
    {
        return aDeviceServiceInfos;
    }

    /**
     * Adds a DeviceServiceInfoRepresentation to the list.
     * 
     * @param pRep the DeviceServiceInfoRepresentation to add
     */
    public void addRepresentation(final AbstractDeviceServiceInfoRepresentation pRep)
    {
        // Duplicate check by value equality, with linear cost, so adding an equal info twice keeps
        // the first one only.
        if (!aDeviceServiceInfos.contains(pRep))
        {
            aDeviceServiceInfos.add(pRep);
        }
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(aDeviceServiceInfos);
    }

    @Override
    public boolean equals(final Object pObj)
    {
        if (pObj != null && getClass() == pObj.getClass())
        {
            final DeviceServiceInfoListRepresentation vOther = (DeviceServiceInfoListRepresentation) pObj;
            return Objects.equals(aDeviceServiceInfos, vOther.aDeviceServiceInfos);
        }
        return false;
    }
}
