/*
 * Gathers what is needed to create a local software service: the identity and type kept by the
 * base class, the software representation given at construction, and two optional lists. The lists
 * start as null in the base and keep the exact references passed in, so callers set them first and
 * then call build, which hands this builder itself to the new service.
 */
package com.velnenor.cs.ma.localstorage.service.builder;

import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;

import java.util.List;

public class LocalSoftwareEssServiceBuilder extends LocalServiceBuilderBase implements LocalServiceBuilder
{
    private final ECSSoftwareServiceRepresentation aProperties;

    /**
     * Creates a new local service builder instance.
     *
     * @param pEveServiceId - the service identity
     * @param pServiceType - the service type
     * @param pProperties - the service properties
     */
    public LocalSoftwareEssServiceBuilder( ServiceId pEveServiceId, ServiceType pServiceType,
                                           ECSSoftwareServiceRepresentation pProperties )
    {
        // The base constructor fixes identity and type; only the two lists can change afterwards.
        super( pEveServiceId, pServiceType );

        aProperties = pProperties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalEssService build()
    {
        // Each call creates a new service from the builder's current values.
        return new LocalSoftwareEssService( this );
    }

    /**
     * Gets the service properties.
     *
     * @return the service properties
     */
    public ECSSoftwareServiceRepresentation getProperties()
    {
        return aProperties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FileResource> getFileResources()
    {
        // File resources come straight from the software representation on each call; a builder
        // made with null properties throws NullPointerException here.
        return aProperties.getFileResources();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalServiceBuilder serviceFileInfoList( List<ServiceFileInfo> pServiceFileInfoList )
    {
        aServiceFileInfoList = pServiceFileInfoList;
        // Returning this allows chaining, for example
        // incompleteList(names).serviceFileInfoList(infos).build().
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalServiceBuilder incompleteList( List<String> pIncompleteList )
    {
        // Passing null resets the list to its default null; the list is not copied, so changes
        // made by the caller remain visible through getIncompleteList.
        aIncompleteList = pIncompleteList;
        return this;
    }
}
