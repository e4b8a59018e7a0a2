package com.velnenor.cs.ess.dist.representation.accessinfo;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;

/**
 * List representing the access areas the user has access to.
 */
@XmlEnum
public enum AccessArea
{
    /**
     * EUCA access area.
     */
    @XmlEnumValue("euca")
    EUCA,

    /**
     * Internal access area.
     */
    @XmlEnumValue("internal")
    INTERNAL,

    /**
     * Developer World access area.
     */
    @XmlEnumValue("developer-world")
    DEVELOPER_WORLD
}
