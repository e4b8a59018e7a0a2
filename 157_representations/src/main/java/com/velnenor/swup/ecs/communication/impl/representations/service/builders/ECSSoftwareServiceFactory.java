/*
 * Converts software device service representations into ECS software service objects, in a short
 * info form and a full form. Both forms convert the customization, links, rollback counters and
 * category through helpers inherited from ECSSoftwareServiceFactoryUtils and
 * ECSGenericFactoryUtils, and copy the remaining fields as they are. The full form also converts
 * software components, file resources and service config entries. It additionally carries the
 * security state type, hardware customization keys and hardware setup key, which the info form
 * leaves out.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.swup.ecs.communication.api.service.ECSServiceConfigEntryRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.software.ECSSoftwareServiceInfoRepImpl;
import com.velnenor.swup.ecs.communication.impl.representations.service.software.ECSSoftwareServiceRepImpl;

import java.util.List;

/**
 * Utility class providing static methods to convert representation objects from ess-dist to
 * corresponding representation objects in ecs-communication-api
 */
public class ECSSoftwareServiceFactory extends ECSSoftwareServiceFactoryUtils {

    /**
     * Convert a SoftwareDeviceServiceInfoRepresentation to a ECSSoftwareServiceInfoRepresentation
     * 
     * @param aSWDeviceServiceInfoRepresentation
     * 
     * @return An ECSSoftwareServiceInfoRepresentation
     */
    public static ECSSoftwareServiceInfoRepresentation create(
            SoftwareDeviceServiceInfoRepresentation aSWDeviceServiceInfoRepresentation) {

        // The customization must be present, because createCustomizations reads its sales items
        // directly; a null customization throws NullPointerException.
        Customization customization = createCustomizations(aSWDeviceServiceInfoRepresentation.getCustomization());

        // This constructor takes the product and model values before the name, unlike the full
        // form, so keep this order when adding parameters. Both the link and the track link become
        // null when absent.
        return new ECSSoftwareServiceInfoRepImpl(aSWDeviceServiceInfoRepresentation.getId(),
                aSWDeviceServiceInfoRepresentation.getProductId(),
                aSWDeviceServiceInfoRepresentation.getProductName(),
                aSWDeviceServiceInfoRepresentation.getModelId(),
                aSWDeviceServiceInfoRepresentation.getModelName(),
                aSWDeviceServiceInfoRepresentation.getName(),
                customization,
                aSWDeviceServiceInfoRepresentation.getMetaServiceKey(),
                aSWDeviceServiceInfoRepresentation.getLogicType(),
                aSWDeviceServiceInfoRepresentation.getSoftwareVersion(),
                aSWDeviceServiceInfoRepresentation.getOwner(),
                checkSoftwareCategory(aSWDeviceServiceInfoRepresentation.getCategory()),
                aSWDeviceServiceInfoRepresentation.getSimlockCustomized(),
                createLink(aSWDeviceServiceInfoRepresentation.getLink()),
                aSWDeviceServiceInfoRepresentation.getReleaseState(),
                createLink(aSWDeviceServiceInfoRepresentation.getTrackLink()),
                createRollbackCounters(aSWDeviceServiceInfoRepresentation.getAntiRollbackCounters()),
                aSWDeviceServiceInfoRepresentation.getAndroidVersion(),
                aSWDeviceServiceInfoRepresentation.getAndroidVersionUpdateType());
    }

    /**
     * Convert a SoftwareDeviceServiceRepresentation to a ECSSoftwareServiceRepresentation
     * 
     * @param aServiceRepresentation
     * 
     * @return A ECSSoftwareServiceRepresentation
     */
    public static ECSSoftwareServiceRepresentation create(
            SoftwareDeviceServiceRepresentation aServiceRepresentation) {

        // All nested parts are converted before the constructor call. A null component or file
        // resource list throws NullPointerException, whereas null sales items and null rollback
        // counters give empty collections.
        Customization customization = createCustomizations(aServiceRepresentation.getCustomization());
        List<SoftwareComponent> swComponent = createSWComponents(aServiceRepresentation.getSoftwareComponents());
        List<FileResource> fileResource = createFileResources(aServiceRepresentation.getFileResources());

        List<ECSServiceConfigEntryRepresentation> serviceConfigEntries = createServieceConfigEntries(aServiceRepresentation
                .getServiceConfigEntries());

        Link link = createLink(aServiceRepresentation.getLink());
        // The track link is converted the same way as the main link and is null when absent.
        Link trackLink = createLink(aServiceRepresentation.getTrackLink());
        // Passed through unchanged; the info form does not carry it.
        SecurityStateType securityStateType = aServiceRepresentation.getSecurityStateType();

        String category = checkSoftwareCategory(aServiceRepresentation.getCategory());

        // Here the name follows the id directly, and the product and model values come after the
        // hardware customization keys. The order must match the constructor exactly as listed.
        return new ECSSoftwareServiceRepImpl(aServiceRepresentation.getId(), aServiceRepresentation.getName(),
                customization, aServiceRepresentation.getMetaServiceKey(),
                aServiceRepresentation.getLogicType(), aServiceRepresentation.getSoftwareVersion(),
                aServiceRepresentation.getOwner(), category, aServiceRepresentation.getSimlockCustomized(),
                link, trackLink, swComponent, fileResource, serviceConfigEntries, securityStateType,
                aServiceRepresentation.getHWCustomizationKeys(), aServiceRepresentation.getProductId(),
                aServiceRepresentation.getProductName(), aServiceRepresentation.getModelId(),
                aServiceRepresentation.getModelName(), aServiceRepresentation.getHwSetupKey(),
                aServiceRepresentation.getReleaseState(),
                createRollbackCounters(aServiceRepresentation.getAntiRollbackCounters()),
                aServiceRepresentation.getAndroidVersion(), aServiceRepresentation.getAndroidVersionUpdateType());
    }

    /**
     * Defaults a null or empty category to NORMAL, and any other value passes unchanged. Null and
     * an empty string both give NORMAL, while a single space stays a single space.
     */
    private static String checkSoftwareCategory(String category) {
        if (category == null || category.isEmpty()) {
            return "NORMAL";
        }
        return category;
    }
}
