/*
 * Converts parsed content-distribution representations into domain objects: software components,
 * services, customizations with their sales items, and service types. createServices walks a
 * collection and calls createService for each entry. createService maps the logic type through
 * toServiceType and, for software service infos, builds the customization through toCustomization
 * and toSalesItems before constructing an EveService. Product service infos and unrecognised
 * subclasses yield null, and createServices drops those results. Every method is static, and the
 * logger is the only shared state.
 */
package com.velnenor.cs.ma.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.customization.CustomizationRepresentation;
import com.velnenor.cs.ess.dist.representation.customization.SalesItemRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareComponentRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ma.domain.service.EveServiceId;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.fc.domain.service.EveService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** creates EveService objects from parsed contentdist representation objects. */
@SuppressWarnings("checkstyle:utilityclass")
class EveServiceFactory {

  /**
   * Used only by createService to report representation subclasses it does not recognise.
   */
  private static final LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * Private constructor so the class is used only through its static methods.
   */
  private EveServiceFactory() {}

  static List<SoftwareComponent> toSWComponents(
      final List<SoftwareComponentRepresentation> scsRepresentations) {

    // Presized to the input length because each representation yields exactly one component; a
    // null input list throws NullPointerException here.
    final ArrayList<SoftwareComponent> scsList = new ArrayList<SoftwareComponent>(scsRepresentations.size());

    for (final SoftwareComponentRepresentation swComponent : scsRepresentations) {
      final String partId = swComponent.getPartId();
      // The representation's type is kept as its enum constant name; a null type throws
      // NullPointerException.
      final String type = swComponent.getType().name();
      final String version = swComponent.getVersion();
      // Constructor order is type, partId, version, which differs from the order the getters are
      // read above.
      final SoftwareComponent sc = new SoftwareComponent(type, partId, version);

      scsList.add(sc);
    }

    return scsList;
  }

  /**
   * Returns null for product service infos and for unrecognised subclasses, so callers must check
   * the result. A logic type without a mapping yields a null type.
   */
  static Service createService(final AbstractDeviceServiceInfoRepresentation serviceInfo) {
    Service res = null;
    final String name = serviceInfo.getName();
    final ServiceType type = toServiceType(serviceInfo.getLogicType());
    if (serviceInfo instanceof SoftwareDeviceServiceInfoRepresentation) {
      final SoftwareDeviceServiceInfoRepresentation serviceInfoTyped =
          (SoftwareDeviceServiceInfoRepresentation) serviceInfo;
      // toCustomization dereferences its argument, so a software service info with no
      // customization throws NullPointerException.
      final Customization customization = toCustomization(serviceInfoTyped.getCustomization());
      res =
          new EveService(
              new EveServiceId(serviceInfoTyped.getId().getValue()),
              name,
              type,
              serviceInfoTyped.getOwner(),
              customization,
              serviceInfoTyped.getSoftwareVersion(),
              null);
    } else if (serviceInfo instanceof ProductDeviceServiceInfoRepresentation) {
      // product service info is not converted to a service
    } else {
      // The unknown class is only logged, not thrown, and null is returned.
      aLogger.error(
          DownloadErrorCodes.EC_A6_00B,
          "Unknown AbstractDeviceServiceInfoRepresentation class: "
              + serviceInfo.getClass().getSimpleName());
    }
    return res;
  }

  static List<Service> createServices(
      final Collection<AbstractDeviceServiceInfoRepresentation> serviceInfoList) {
    // The capacity is an upper bound, because null results are skipped; for example, two software
    // infos and one product info give a list of two.
    final List<Service> list = new ArrayList<Service>(serviceInfoList.size());

    for (final AbstractDeviceServiceInfoRepresentation serviceInfo : serviceInfoList) {
      final Service service = createService(serviceInfo);
      if (service != null) {
        list.add(service);
      }
    }
    return list;
  }

  static Customization toCustomization(
      final CustomizationRepresentation customizationRepresentation) {

    // A null sales item list is tolerated and becomes an empty list.
    final List<SalesItem> salesItems = toSalesItems(customizationRepresentation.getSalesItems());

    return new Customization(
        customizationRepresentation.getCDFId(),
        customizationRepresentation.getCustomizationName(),
        salesItems);
  }

  static List<SalesItem> toSalesItems(
      final List<SalesItemRepresentation> salesItemRepresentations) {
    final List<SalesItem> salesItems = new ArrayList<SalesItem>();

    // A null input yields an empty list rather than null, so Customization always receives a list.
    if (salesItemRepresentations != null) {
      SalesItem salesItem;
      for (final SalesItemRepresentation salesItemRepresentation : salesItemRepresentations) {
        final String desc = salesItemRepresentation.getDescription();
        final String partId = salesItemRepresentation.getPartId();
        // SalesItem takes partId first, then description.
        salesItem = new SalesItem(partId, desc);
        salesItems.add(salesItem);
      }
    }
    return salesItems;
  }

  static ServiceType toServiceType(final LogicType logicType) {
    // Switching on a null logicType throws NullPointerException. The SOFTWARE_UPDATE prefix maps
    // to the shorter UPDATE names.
    switch (logicType) {
      case ACTIVATION:
        return ServiceType.ACTIVATION;
      case CUSTOMIZE:
        return ServiceType.CUSTOMIZE;
      case REFURBISH:
        return ServiceType.REFURBISH;
      case SOFTWARE_UPDATE:
        return ServiceType.UPDATE;
      case SOFTWARE_UPDATE_CONTENT_ERASE:
        return ServiceType.UPDATE_CONTENT_ERASE;
      case SOFTWARE_UPDATE_CONTENT_REFRESH:
        return ServiceType.UPDATE_CONTENT_REFRESH;
      case MEM_STICK_CONTENT_LOAD:
        return ServiceType.MEM_STICK_CONTENT_LOAD;
      // Any other logic type maps to null, which createService passes on as the service type.
      default:
        return null;
    }
  }
}
