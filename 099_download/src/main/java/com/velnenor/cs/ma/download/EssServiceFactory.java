/*
 * Turns device-service representations into domain objects, using static methods only.
 * createServices sends each representation through createService, which first maps its LogicType
 * with toServiceType and then branches on the concrete subclass to build either a
 * SoftwareEssService or a ProductEssService. The software branch also builds a Customization
 * through toCustomization and toSalesItems, and the list converters keep input order.
 * createService returns null for an unmapped logic type or an unknown subclass, and createServices
 * drops those nulls, so callers get only convertible services.
 */
package com.velnenor.cs.ma.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.customization.CustomizationRepresentation;
import com.velnenor.cs.ess.dist.representation.customization.SalesItemRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareComponentRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.updateplatform.SecurityStateType;
import com.velnenor.cs.ma.domain.service.EveServiceId;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.fc.domain.product.ModelName;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ProductEssService;
import com.velnenor.cs.ma.fc.domain.service.SoftwareEssService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Has factory methods for converting ESS objects to MA3 domain objects.
 *
 */
class EssServiceFactory
{

    /** Loggerobject. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Prevent instantiation.
     */
    private EssServiceFactory()
    {
        // Do nothing.
    }

    /**
     * Convert between representation and domain.
     * 
     * @param fcSoftwareComponents software components
     * @return converted list
     */
    static List<SoftwareComponent> toSWComponents(final List<SoftwareComponentRepresentation> fcSoftwareComponents) {
        // The list is sized from the input, so a null list fails here with a NullPointerException.
        // Each representation yields exactly one domain component, in the same order.
        final List<SoftwareComponent> swComponents = new ArrayList<SoftwareComponent>(fcSoftwareComponents.size());
        for (final SoftwareComponentRepresentation fcSwComponent : fcSoftwareComponents) {
            final String partId = fcSwComponent.getPartId();
            // The type is stored as its name() string, so the domain component holds text rather
            // than the representation's type object.
            final String type = fcSwComponent.getType().name();
            final String version = fcSwComponent.getVersion();
            // The constructor takes type, partId and version in that order, which differs from the
            // order the values were read above; all three are Strings, so a swap would still
            // compile.
            final SoftwareComponent swComponent = new SoftwareComponent(type, partId, version);
            swComponents.add(swComponent);
        }
        return swComponents;
    }

    /**
     * Convert between representation and domain.
     * 
     * @param essServiceInfo represented service
     * @return converted service
     */
    static Service createService(final AbstractDeviceServiceInfoRepresentation essServiceInfo) {
        final String name = essServiceInfo.getName();
        final LogicType logicType = essServiceInfo.getLogicType();
        final String modelId = essServiceInfo.getModelId();
        final String productId = essServiceInfo.getProductId();
        final String productName = essServiceInfo.getProductName();
        // The mapping runs before the subclass check, so an unmapped logic type returns null even
        // for a known subclass, after a warning is logged. A null logicType makes the switch in
        // toServiceType throw instead.
        final ServiceType type = toServiceType(logicType);
        if (type == null) {
            aLogger.warn(DownloadErrorCodes.EC_A6_B00, "Could not find a corresponding servicetype for: " + logicType);
            return null;
        }

        // The service stays null if neither instanceof branch matches. In that case an error is
        // logged and null is returned, and createServices then skips it.
        Service service = null;
        if (essServiceInfo instanceof SoftwareDeviceServiceInfoRepresentation) {
            final SoftwareDeviceServiceInfoRepresentation essSwServiceInfo =
                    (SoftwareDeviceServiceInfoRepresentation) essServiceInfo;
            // The customization must be non-null here, because toCustomization reads its sales
            // items, CDF id and name directly. Only the sales item list itself may be null.
            final Customization customization = toCustomization(essSwServiceInfo.getCustomization());
            final String esid = essSwServiceInfo.getId().getValue();
            final EveServiceId id = new EveServiceId(esid);
            final String owner = essSwServiceInfo.getOwner();
            final String softwareVersion = essSwServiceInfo.getSoftwareVersion();
            final Link link = essSwServiceInfo.getLink();
            // The cast inside getModelName holds only because this branch has already checked for
            // the software subclass.
            final ModelName modelName = getModelName(essServiceInfo);
            service = createSoftwareService(name,
                                            type,
                                            owner,
                                            esid,
                                            id,
                                            softwareVersion,
                                            customization,
                                            logicType,
                                            link,
                                            modelId,
                                            modelName,
                                            productId,
                                            productName);
        } else if (essServiceInfo instanceof ProductDeviceServiceInfoRepresentation) {
            final ProductDeviceServiceInfoRepresentation essProductServiceInfo =
                    (ProductDeviceServiceInfoRepresentation) essServiceInfo;
            final String esid = essProductServiceInfo.getId().getValue();
            // The security state must be non-null, because its key value is read below and passed
            // on as a plain String.
            final SecurityStateType securityStateType = getSecurityStateType(essProductServiceInfo);
            // The product branch reads the model name directly instead of through a helper, and it
            // passes the security state key string in the last position.
            service = createProductService(new EveServiceId(esid),
                                           essProductServiceInfo.getLink(),
                                           type,
                                           logicType,
                                           modelId,
                                           new ModelName(essProductServiceInfo.getModelName()),
                                           name,
                                           productId,
                                           productName,
                                           securityStateType.getKey().getValue());
        } else {
            aLogger.error(DownloadErrorCodes.EC_A6_00B, "Unknown AbstractDeviceServiceInfoRepresentation class: "
                    + essServiceInfo.getClass().getSimpleName());
        }
        return service;
    }

    /**
     * Reorders the collected values into SoftwareEssService's constructor order. Callers pass them
     * in a different order, so keep both lists aligned by position.
     */
    private static EssService createSoftwareService(final String name,
                                                    final ServiceType type,
                                                    final String owner,
                                                    final String esid,
                                                    final EveServiceId id,
                                                    final String softwareVersion,
                                                    final Customization customization,
                                                    final LogicType logicType,
                                                    final Link link,
                                                    final String modelId,
                                                    final ModelName modelName,
                                                    final String productId,
                                                    final String productName) {
        // The constructor arguments are positional, and several are Strings (name, modelId,
        // productId, productName, owner, softwareVersion). Swapping any two of them compiles
        // silently but corrupts the service.
        return new SoftwareEssService(id,
                name,
                type,
                modelId,
                modelName,
                productId,
                productName,
                logicType,
                link,
                owner,
                customization,
                softwareVersion);
    }

    private static EssService createProductService(final EveServiceId id,
                                                   final Link link,
                                                   final ServiceType type,
                                                   final LogicType logicType,
                                                   final String modelId,
                                                   final ModelName modelName,
                                                   final String name,
                                                   final String productId,
                                                   final String productName,
                                                   final String securityStateType) {

        // ProductEssService expects a different order from SoftwareEssService: link comes second
        // and name comes after logicType. Copying the software argument order here would mix up
        // fields without any compile error.
        return new ProductEssService(id,
                link,
                type,
                logicType,
                name,
                modelId,
                modelName,
                productId,
                productName,
                securityStateType);
    }

    /**
     * Throws ClassCastException for any representation that is not the software subclass, so call
     * it only after that instanceof check.
     */
    private static ModelName getModelName(final AbstractDeviceServiceInfoRepresentation essServiceInfo) {
        final SoftwareDeviceServiceInfoRepresentation essSoftwareServiceInfo =
                (SoftwareDeviceServiceInfoRepresentation) essServiceInfo;
        return new ModelName(essSoftwareServiceInfo.getModelName());
    }

    /**
     * Casts to the product subclass without checking. createService calls it only inside its
     * product branch.
     */
    private static SecurityStateType getSecurityStateType(final AbstractDeviceServiceInfoRepresentation essServiceInfo) {
        final ProductDeviceServiceInfoRepresentation essProductServiceInfo =
                (ProductDeviceServiceInfoRepresentation) essServiceInfo;
        return essProductServiceInfo.getSecurityStateType();
    }

    /**
     * Create all services from ESS services.
     * 
     * @param essServices The services
     * @return The services
     */
    static List<Service> createServices(final Collection<AbstractDeviceServiceInfoRepresentation> essServices) {
        // Entries whose conversion returns null are left out, so the result can be shorter than
        // the input. For example, three inputs with one unmapped logic type yield two services, in
        // input order.
        final List<Service> services = new ArrayList<Service>(essServices.size());
        for (final AbstractDeviceServiceInfoRepresentation essService : essServices) {
            final Service fcService = createService(essService);
            if (fcService != null) {
                services.add(fcService);
            }
        }
        return services;
    }

    static Customization toCustomization(final CustomizationRepresentation fcSwComponent) {
        // toSalesItems turns a null sales item list into an empty one, so a customization always
        // receives a non-null list.
        final List<SalesItem> salesItems = toSalesItems(fcSwComponent.getSalesItems());
        return new Customization(fcSwComponent.getCDFId(), fcSwComponent.getCustomizationName(), salesItems);
    }

    /**
     * Convert between representation and domain.
     * 
     * @param essSalesItems represented sales items
     * @return the converted list
     */
    static List<SalesItem> toSalesItems(final List<SalesItemRepresentation> essSalesItems) {
        // Null and empty input both yield a new empty list, never null, so callers need no null
        // check.
        final List<SalesItem> fcSalesItems = new ArrayList<SalesItem>();
        if (essSalesItems != null) {
            for (final SalesItemRepresentation essSalesItem : essSalesItems) {
                final String description = essSalesItem.getDescription();
                final String partId = essSalesItem.getPartId();
                // SalesItem takes partId first and description second, the reverse of the order
                // they are read.
                fcSalesItems.add(new SalesItem(partId, description));
            }
        }
        return fcSalesItems;
    }

    /**
     * Convert between representation and domain.
     * 
     * @param logicType The type
     * @return The domain type
     */
    static ServiceType toServiceType(final LogicType logicType) {
        // Switching on a null logicType throws NullPointerException. Any constant not listed falls
        // to default and returns null, which createService treats as unsupported: it logs a
        // warning and drops the service. For example, SOFTWARE_UPDATE gives UPDATE and CUSTOMIZE
        // gives CUSTOMIZE.
        switch (logicType) {
            case SOFTWARE_UPDATE:
                return ServiceType.UPDATE;
            case SOFTWARE_UPDATE_CONTENT_REFRESH:
                return ServiceType.UPDATE_CONTENT_REFRESH;
            case SOFTWARE_UPDATE_CONTENT_ERASE:
                return ServiceType.UPDATE_CONTENT_ERASE;
            case CUSTOMIZE:
                return ServiceType.CUSTOMIZE;
            case REFURBISH:
                return ServiceType.REFURBISH;
            case ACTIVATION:
                return ServiceType.ACTIVATION;
            case OTHER:
                return ServiceType.OTHER;
            case MEM_STICK_CONTENT_LOAD:
                return ServiceType.MEM_STICK_CONTENT_LOAD;
            case EMBEDDED_TEST_SOFTWARE:
                return ServiceType.EMBEDDED_TEST_SOFTWARE;
            // DIAG_ON and DIAG_OFF both map to OTHER, so the ServiceType alone cannot tell them
            // apart from OTHER. Both service classes also receive the original logicType, which
            // keeps the distinction.
            case DIAG_ON: // Fall-through.
            case DIAG_OFF:
                return ServiceType.OTHER;
            default:
                return null;
        }
    }

}
