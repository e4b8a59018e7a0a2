package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * Representation of a device problem.
 */
public class DeviceProblemRepresentation
{

    /**
     * Never assigned in the shown code, so it stays null unless JAXB sets it.
     */
    @XmlElement(name = "name")
    private String aName;

}
