package com.velnenor.cs.ma.localstorage.service.builder;

import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;

import java.util.List;

/**
 * Holds the identity and type fixed at construction, plus the two optional lists the subclasses
 * fill in.
 */
public class LocalServiceBuilderBase
{
    private final ServiceId aEveServiceId;
    private final ServiceType aServiceType;
    /**
     * Stays null until serviceFileInfoList is called, so readers must allow for a null list.
     */
    protected List<ServiceFileInfo> aServiceFileInfoList = null;
    /**
     * Likewise null until incompleteList is called; an empty list and a null list are distinct
     * states.
     */
    protected List<String> aIncompleteList = null;

    /**
     * Creates a new local service builder base instance.
     *
     * @param pEveServiceId - the service identity
     * @param pServiceType - the service type
     */
    protected LocalServiceBuilderBase( ServiceId pEveServiceId, ServiceType pServiceType )
    {
        aEveServiceId = pEveServiceId;
        aServiceType = pServiceType;
    }

    /**
     * Gets the service identity.
     *
     * @return the service identity
     */
    public ServiceId getEveServiceId()
    {
        return aEveServiceId;
    }

    /**
     * Gets the service type.
     *
     * @return the service type
     */
    public ServiceType getServiceType()
    {
        return aServiceType;
    }

    /**
     * Gets the service file info list.
     *
     * @return the list
     */
    public List<ServiceFileInfo> getServiceFileInfoList()
    {
        // Returns the stored reference, so changes made through it are shared with the builder.
        return aServiceFileInfoList;
    }

    /**
     * Gets the incomplete file list.
     *
     * @return the list
     */
    public List<String> getIncompleteList()
    {
        return aIncompleteList;
    }
}
