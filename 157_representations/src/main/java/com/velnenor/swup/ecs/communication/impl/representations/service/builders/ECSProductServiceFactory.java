/*
 * Converts product device service representations into ECS product service objects, using helpers
 * inherited through ECSProductServiceFactoryUtils from ECSGenericFactoryUtils. The info conversion
 * copies the identity, model, product, logic type, release state and security state fields, and
 * converts the link and rollback counters. The full conversion also adds converted file resources
 * and service config entries. Nothing is cached, so every call builds new objects.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.swup.ecs.communication.api.service.ECSServiceConfigEntryRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.product.ECSProductServiceInfoRepImpl;
import com.velnenor.swup.ecs.communication.impl.representations.service.product.ECSProductServiceRepImpl;

import java.util.List;

/**
 * Utility class for creation of {@link ECSProductServiceInfoRepresentation} and
 * {@link ECSProductServiceRepresentation}
 */
public class ECSProductServiceFactory extends ECSProductServiceFactoryUtils {

    /**
     * Create an ECSProductServiceInfoRepresentation out of a ProductDeviceServiceInfoRepresentation
     * 
     * @param aProductDeviceServiceInfoRepresentation
     * 
     * @return An ECSProductServiceInfoRepresentation
     */
    public static ECSProductServiceInfoRepresentation create(
            ProductDeviceServiceInfoRepresentation aProductDeviceServiceInfoRepresentation) {

        // The link becomes null when the representation has none. A missing rollback counter set
        // becomes an empty set, so the result never holds a null counter set.
        return new ECSProductServiceInfoRepImpl(aProductDeviceServiceInfoRepresentation.getId(),
                aProductDeviceServiceInfoRepresentation.getName(), aProductDeviceServiceInfoRepresentation
                        .getModelId(), aProductDeviceServiceInfoRepresentation.getModelName(),
                aProductDeviceServiceInfoRepresentation.getLogicType(),
                createLink(aProductDeviceServiceInfoRepresentation.getLink()),
                aProductDeviceServiceInfoRepresentation.getProductId(), aProductDeviceServiceInfoRepresentation
                        .getProductName(), aProductDeviceServiceInfoRepresentation.getReleaseState(),
                aProductDeviceServiceInfoRepresentation.getSecurityStateType(),
                createRollbackCounters(aProductDeviceServiceInfoRepresentation.getAntiRollbackCounters()));
    }

    /**
     * Create an ECSProductServiceRepresentation out of a ProductDeviceServiceRepresentation
     * 
     * @param aDeviceServiceRepresentation
     * 
     * @return An ECSProductServiceRepresentation
     */
    public static ECSProductServiceRepresentation create(
            ProductDeviceServiceRepresentation aDeviceServiceRepresentation) {

        // File resources are converted in input order, and each release state is stored by its
        // enum name. A null list throws NullPointerException.
        List<FileResource> fileResource = createFileResources(aDeviceServiceRepresentation.getFileResources());

        // Each config entry keeps its string key and value. A null entry list throws
        // NullPointerException.
        List<ECSServiceConfigEntryRepresentation> serviceConfigEntries = createServieceConfigEntries(aDeviceServiceRepresentation
                .getServiceConfigEntries());

        // A missing link gives a null Link rather than an exception.
        Link link = createLink(aDeviceServiceRepresentation.getLink());

        // The first eleven arguments match the info conversion in the same order, followed by the
        // converted file resources and config entries.
        return new ECSProductServiceRepImpl(aDeviceServiceRepresentation.getId(),
                aDeviceServiceRepresentation.getName(), aDeviceServiceRepresentation.getModelId(),
                aDeviceServiceRepresentation.getModelName(), aDeviceServiceRepresentation.getLogicType(), link,
                aDeviceServiceRepresentation.getProductId(), aDeviceServiceRepresentation.getProductName(),
                aDeviceServiceRepresentation.getReleaseState(), aDeviceServiceRepresentation.getSecurityStateType(),
                createRollbackCounters(aDeviceServiceRepresentation.getAntiRollbackCounters()),
                fileResource, serviceConfigEntries);
    }
}
