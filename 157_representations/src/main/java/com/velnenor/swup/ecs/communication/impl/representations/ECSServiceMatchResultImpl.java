/*
 * Adapts a match response into an ECSMatchResult. At construction it converts the service list
 * through ECSServiceFactory, dropping unsupported types, and maps the device problem name onto the
 * DeviceProblem enum. Both values are fixed after that.
 */
package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.deviceservice.MatchResponseRepresentation;
import com.velnenor.cs.ess.shared.service.DeviceProblem;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;

import java.util.Collections;
import java.util.List;

public class ECSServiceMatchResultImpl implements ECSMatchResult {

    private final List<ECSAbstractServiceInfoRepresentation> aServices;
    private final DeviceProblem aDeviceProblem;

    public ECSServiceMatchResultImpl(MatchResponseRepresentation pMatchResponseRepresentation) {

        aServices = ECSServiceFactory.create(pMatchResponseRepresentation.getDeviceServiceInfoListRepresentation().getRepresentations());
        aDeviceProblem = createDeviceProblem(pMatchResponseRepresentation.getDeviceProblemRepresentation());
    }

    /**
     * Enum.valueOf needs the exact constant name, including case; any name with no matching
     * constant is turned into a null result by the catch below.
     */
    private static DeviceProblem createDeviceProblem(String pDeviceProblemName) {

        try {
            return DeviceProblem.valueOf(pDeviceProblemName);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public List<ECSAbstractServiceInfoRepresentation> getAbstractServices() {

        // Callers get a read-only view, so they cannot add or remove services, though the view
        // still reflects the internal list.
        return Collections.unmodifiableList(aServices);
    }

    @Override
    public DeviceProblem getDeviceProblem() {

        return aDeviceProblem;
    }

}
