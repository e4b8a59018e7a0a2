package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;
import java.util.Set;

/**
 * Representation of a ProductDeviceServiceInfo.
 */
@XmlRootElement(name = "product-device-service-info")
@XmlType(propOrder =
{ "aId", "aSecurityStateType" })
public class ProductDeviceServiceInfoRepresentation extends AbstractDeviceServiceInfoRepresentation
{
    /** The id of the device service info. */
    @XmlElement(name = "id")
    private final String aId;

    /** The security state representation. */
    @XmlElement(name = "security-state-type")
    private final SecurityStateType aSecurityStateType;

    /**
     * Initializes a new instance.
     */
    protected ProductDeviceServiceInfoRepresentation()
    {
        // Explicit super call so JAXB starts from a fully null instance of both levels.
        super();
        aId = null;
        aSecurityStateType = null;
    }

    /**
     * Constructs a ProductDeviceServiceInfo.
     * 
     * @param pName The name of the device service info.
     * @param pProductId the product id
     * @param pProductName the product name
     * @param pModelId the model id
     * @param pModelName the model name
     * @param pLogicType the logic type
     * @param pLink the link to the device service
     * @param pReleaseState the release state of the device service
     * @param pId the id of the device service info
     * @param pSecurityState security state type of product device service
     * @param antiRollbackCounters the anti-rollback counters associated with the service
     */
    public ProductDeviceServiceInfoRepresentation(final String pName, final String pProductId,
            final String pProductName, final String pModelId, final String pModelName,
            final LogicType pLogicType, final Link pLink,
            final ReleaseState pReleaseState,
            final String pId,
            final SecurityStateType pSecurityState,
            final Set<AntiRollbackCounterRepresentation> antiRollbackCounters)
    {
        // The base class stores the shared fields and the counter set by reference.
        super(pName, pProductId, pProductName, pModelId, pModelName, pLogicType, pLink, pReleaseState,
                antiRollbackCounters);
        aId = pId;
        aSecurityStateType = pSecurityState;
    }

    /**
     * @return The unique identifier of the device service info.
     */
    public String getId()
    {
        return aId;
    }

    /**
     * @return the security state of the product device service info
     */
    public SecurityStateType getSecurityStateType()
    {
        return aSecurityStateType;
    }

    @Override
    public int hashCode()
    {
        // Mixes the base hash with the two own fields, so any common field that differs changes
        // the hash as well.
        return Objects.hash(super.hashCode(), aId, aSecurityStateType);
    }

    @Override
    public boolean equals(final Object pObj)
    {
        // Same exact class check as the base, so super.equals below also passes its own class
        // test.
        if (pObj != null && getClass() == pObj.getClass())
        {
            final ProductDeviceServiceInfoRepresentation vOther = (ProductDeviceServiceInfoRepresentation) pObj;
            // The base fields are compared first, then the id and security state type declared
            // here.
            return super.equals(pObj)
                && Objects.equals(aId, vOther.aId)
                && Objects.equals(aSecurityStateType, vOther.aSecurityStateType);
        }
        return false;
    }
}
