package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.Representation;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;
import java.util.Set;

/**
 * Representation of a DeviceServiceInfo.
 * 
 */
@XmlSeeAlso(
{ ProductDeviceServiceInfoRepresentation.class, SoftwareDeviceServiceRepresentation.class })
@XmlType(propOrder =
{ "aProductId", "aProductName", "aModelId", "aModelName", "aName", "aLogicType", "aLink", "aReleaseState",
        "antiRollbackCounters" })
public abstract class AbstractDeviceServiceInfoRepresentation extends Representation
{
    /** The name of the device service info. */
    @XmlElement(name = "name")
    private final String aName;

    /** Represents the product id of this device service info. */
    @XmlElement(name = "product-id")
    private final String aProductId;

    /** Represents the product name of this device service info. */
    @XmlElement(name = "product-name")
    private final String aProductName;

    /** The model id the device service was created for. */
    @XmlElement(name = "model-id")
    private final String aModelId;

    /** The model name the device service was created for. */
    @XmlElement(name = "model-name")
    private final String aModelName;

    /** The logic of the device service. */
    @XmlElement(name = "logic-type")
    private final LogicType aLogicType;

    /** The link to a representation of the service. */
    @XmlElement(name = "link")
    private final Link aLink;

    /** The release state of the device service. */
    @XmlElement(name = "release-state")
    private final ReleaseState aReleaseState;

    /** the anti-rollback counters associated with the service */
    @XmlElementWrapper(name = "anti-rollback-counters")
    @XmlElement(name = "anti-rollback-counter")
    private final Set<AntiRollbackCounterRepresentation> antiRollbackCounters;

    /**
     * Initializes a new instance.
     */
    protected AbstractDeviceServiceInfoRepresentation()
    {
        // Also leaves the counter set null, so getAntiRollbackCounters can return null after
        // unmarshalling a document without the wrapper.
        aName = null;
        aProductId = null;
        aProductName = null;
        aModelId = null;
        aModelName = null;
        aLogicType = null;
        aLink = null;
        aReleaseState = null;
        antiRollbackCounters = null;
    }

    /**
     * Constructs a DeviceServiceInfo.
     * 
     * @param pName The name of the device service info.
     * @param pProductId the product id
     * @param pProductName the product name
     * @param pModelId the model id
     * @param pModelName the model name
     * @param pLogicType the logic type
     * @param pLink the link to the device service
     * @param pReleaseState the release state of the device service
     * @param antiRollbackCounters the anti-rollback counters associated with the service
     */
    public AbstractDeviceServiceInfoRepresentation(final String pName, final String pProductId,
            final String pProductName, final String pModelId, final String pModelName,
            final LogicType pLogicType, final Link pLink,
            final ReleaseState pReleaseState,
            final Set<AntiRollbackCounterRepresentation> antiRollbackCounters)
    {
        // References are stored as given, without copies or null checks; the set in particular is
        // shared with the caller.
        aName = pName;
        aProductId = pProductId;
        aProductName = pProductName;
        aModelId = pModelId;
        aModelName = pModelName;
        aLogicType = pLogicType;
        aLink = pLink;
        aReleaseState = pReleaseState;
        // Explicit this qualifier because the parameter shadows the field.
        this.antiRollbackCounters = antiRollbackCounters;
    }

    /**
     * @return The model id the device service was created for.
     */
    public String getModelId()
    {
        return aModelId;
    }

    /**
     * @return The model name the device service was created for.
     */
    public String getModelName()
    {
        return aModelName;
    }

    /**
     * @return The name of the device service info.
     */
    public String getName()
    {
        return aName;
    }

    /**
     * @return The logic of the device service.
     */
    public LogicType getLogicType()
    {
        return aLogicType;
    }

    /**
     * @return The link to a representation of the service.
     */
    public Link getLink()
    {
        return aLink;
    }

    /**
     * @return The product id of this device service info.
     */
    public String getProductId()
    {
        return aProductId;
    }

    /**
     * @return The product name of this device service info.
     */
    public String getProductName()
    {
        return aProductName;
    }

    /**
     * @return The release state of the device service.
     */
    public ReleaseState getReleaseState()
    {
        return aReleaseState;
    }

    /**
     * @return the anti-rollback counters
     */
    public Set<AntiRollbackCounterRepresentation> getAntiRollbackCounters()
    {
        return antiRollbackCounters;
    }

    @Override
    public int hashCode()
    {
        // Hashes every field that equals compares, so a counter set that changes after
        // construction also changes the hash.
        return Objects.hash(aLink, aLogicType, aModelId, aModelName, aName, aProductId, aProductName, aReleaseState,
               antiRollbackCounters);
    }

    @Override
    public boolean equals(final Object pObj)
    {
        // Exact class comparison, so a product and a software variant with identical common fields
        // never compare equal.
        if (pObj != null && getClass() == pObj.getClass())
        {
            final AbstractDeviceServiceInfoRepresentation vOther = (AbstractDeviceServiceInfoRepresentation) pObj;
            // Compares only the fields declared here; subclasses must add their own fields and
            // call this method.
            return Objects.equals(aLink, vOther.aLink)
                    && Objects.equals(aLogicType, vOther.aLogicType)
                    && Objects.equals(aModelId, vOther.aModelId)
                    && Objects.equals(aModelName, vOther.aModelName)
                    && Objects.equals(aName, vOther.aName)
                    && Objects.equals(aProductId, vOther.aProductId)
                    && Objects.equals(aProductName, vOther.aProductName)
                    && Objects.equals(aReleaseState, vOther.aReleaseState)
                    && Objects.equals(antiRollbackCounters, vOther.antiRollbackCounters);
        }
        return false;
    }
}
