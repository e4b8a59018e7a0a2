/*
 * Holds a product device service for XML binding as a product-device-service element, adding file
 * resources and service config entries to the data kept by ProductDeviceServiceInfoRepresentation.
 * The public constructor passes the shared fields to the parent and keeps the two lists here. The
 * getters return those same lists, and equals and hashCode combine the parent's result with both
 * lists.
 */
package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.file.FileResourceRepresentation;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Representation class for the subphase of Product device services.
 */
@XmlRootElement(name = "product-device-service")
public class ProductDeviceServiceRepresentation extends ProductDeviceServiceInfoRepresentation {

    /**
     * Wrapped list that marshals as one file-resources element holding one file-resource element
     * per entry.
     */
    @XmlElementWrapper(name = "file-resources")
    @XmlElement(name = "file-resource")
    private final List<FileResourceRepresentation> aFileResources;

    /**
     * Wrapped the same way, as one service-config-entries element holding one service-config-entry
     * per entry.
     */
    @XmlElementWrapper(name = "service-config-entries")
    @XmlElement(name = "service-config-entry")
    private final List<ServiceConfigEntryRepresentation> aServiceConfigEntries;

    /**
     * No-argument constructor for JAXB unmarshalling; both lists start empty rather than null, so
     * an instance read from XML that lacks either wrapper element still returns an empty list.
     */
    protected ProductDeviceServiceRepresentation() {
        aFileResources = new ArrayList<>();
        aServiceConfigEntries = new ArrayList<>();
    }

    public ProductDeviceServiceRepresentation( String pName,
                                               String pProductId,
                                               String pProductName,
                                               String pModelId,
                                               String pModelName,
                                               LogicType pLogicType,
                                               Link pLink,
                                               ReleaseState pReleaseState,
                                               String pId,
                                               SecurityStateType pSecurityStateType,
                                               List<FileResourceRepresentation> pFileResources,
                                               List<ServiceConfigEntryRepresentation> pServiceConfigEntries,
                                               Set<AntiRollbackCounterRepresentation> antiRollbackCounters ) {
        super( pName,
               pProductId,
               pProductName,
               pModelId,
               pModelName,
               pLogicType,
               pLink,
               pReleaseState,
               pId,
               pSecurityStateType,
               antiRollbackCounters);
        // The lists are kept exactly as passed, with no copy and no null check, so later changes
        // by the caller show through the getters and a null argument stays null.
        aFileResources = pFileResources;
        aServiceConfigEntries = pServiceConfigEntries;
    }

    /**
     * Get the list of file resources.
     *
     * @return list of file resources
     */
    public List<FileResourceRepresentation> getFileResources() {
        // Returns the stored list itself, so callers can change this object's contents through it.
        return aFileResources;
    }

    /**
     * Get the service config entries.
     *
     * @return service config entries
     */
    public List<ServiceConfigEntryRepresentation> getServiceConfigEntries() {
        return aServiceConfigEntries;
    }

    @Override
    public int hashCode() {
        // Hashes the parent's hash together with both lists, which are the same values equals
        // compares, so equal objects hash alike.
        return Objects.hash( super.hashCode(), aFileResources, aServiceConfigEntries );
    }

    @Override
    public boolean equals( Object pObj ) {
        // Exact runtime class match, so an instance of any subclass never equals an instance of
        // this class.
        if( pObj == null || ( getClass() != pObj.getClass() ) ) {
            return false;
        }

        ProductDeviceServiceRepresentation vOther = (ProductDeviceServiceRepresentation)pObj;

        // List equality depends on order: the same file resources in a different order make two
        // objects unequal.
        return super.equals( pObj )
               && ( Objects.equals( aFileResources, vOther.aFileResources ) )
               && ( Objects.equals( aServiceConfigEntries, vOther.aServiceConfigEntries ) );
    }
}
