/*
 * Converts device service representations into ECS service representations. The public list method
 * walks the input in order and hands each element to the private single-element method. That
 * method dispatches on runtime type to the software or product builder, and logs a warning for any
 * other type. A null from the single-element step is dropped, so the result keeps the input order
 * but may be shorter. No state is kept between calls apart from the shared logger.
 */
package com.velnenor.swup.ecs.communication.impl.representations;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.impl.ESSErrorCodes;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSProductServiceFactory;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSSoftwareServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class ECSServiceFactory {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * An empty input list gives an empty, new, modifiable result list.
     */
    public static List<ECSAbstractServiceInfoRepresentation> create(List<AbstractDeviceServiceInfoRepresentation> pServices) {

        List<ECSAbstractServiceInfoRepresentation> lServices = new ArrayList<>();

        for (AbstractDeviceServiceInfoRepresentation lService : pServices) {
            ECSAbstractServiceInfoRepresentation lECSService = create(lService);
            // Both unsupported service types and a null returned by a builder are skipped here, so
            // the output can hold fewer items than the input.
            if (lECSService != null) {
                lServices.add(lECSService);
            }
        }

        return lServices;
    }

    /**
     * Returns null rather than throwing for unknown subtypes; callers inside this class rely on
     * the null check to filter them out.
     */
    private static ECSAbstractServiceInfoRepresentation create(AbstractDeviceServiceInfoRepresentation pService) {

        ECSAbstractServiceInfoRepresentation lService = null;

        // The software type is tested before the product type, so an object matching both would go
        // to the software builder.
        if (pService instanceof SoftwareDeviceServiceInfoRepresentation) {
            lService = ECSSoftwareServiceFactory.create((SoftwareDeviceServiceInfoRepresentation)pService);
        }
        else if (pService instanceof ProductDeviceServiceInfoRepresentation) {
            lService = ECSProductServiceFactory.create((ProductDeviceServiceInfoRepresentation)pService);
        }
        else {
            // The warning is the only trace of a dropped service; no exception reaches the caller.
            aLogger.warn(ESSErrorCodes.EC_BE_035, "Could not create a ECS Representation of the service with service name: "
                    + pService.getName() + " Please check if its a new Abstract Service Type");
        }

        return lService;
    }
}
