/*
 * Converts customization, sales item and software component representations into domain objects
 * for the software service factory, on top of the generic helpers it inherits.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

import com.velnenor.cs.ess.dist.representation.customization.CustomizationRepresentation;
import com.velnenor.cs.ess.dist.representation.customization.SalesItemRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareComponentRepresentation;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.ArrayList;
import java.util.List;

public class ECSSoftwareServiceFactoryUtils extends ECSGenericFactoryUtils {

    /**
     * Creates a {@link Customization}
     */
    public static Customization createCustomizations(CustomizationRepresentation aCustomizationRep) {

        List<SalesItem> salesItems = new ArrayList<SalesItem>();

        // A missing sales item list gives a customization with an empty list instead of failing.
        // Items keep their input order.
        if (aCustomizationRep.getSalesItems() != null) {

            for (SalesItemRepresentation currSalesItemRep : aCustomizationRep.getSalesItems()) {

                SalesItem newSales = createSalesItems(currSalesItemRep);
                salesItems.add(newSales);
            }
        }

        // The CDF id from getCDFId and the customization name are copied unchanged; only the sales
        // items are converted.
        return new Customization(aCustomizationRep.getCDFId(), aCustomizationRep.getCustomizationName(), salesItems);
    }

    /**
     * Creates a {@link SalesItem}
     */
    public static SalesItem createSalesItems(SalesItemRepresentation aSalesItem) {
        return new SalesItem(aSalesItem.getPartId(), aSalesItem.getSonyProductCode(), aSalesItem.getDescription());
    }

    /**
     * Creates a list of {@link SoftwareComponent}
     */
    public static List<SoftwareComponent> createSWComponents(List<SoftwareComponentRepresentation> aSWComponents) {

        List<SoftwareComponent> swComponents = new ArrayList<SoftwareComponent>();

        // Unlike the sales items, a null component list is not checked and throws
        // NullPointerException. The result keeps input order.
        for (SoftwareComponentRepresentation currSWComponent : aSWComponents) {
            String l_PartId = currSWComponent.getPartId();
            // The type enum is stored by its name, and a component without a type throws
            // NullPointerException here.
            String l_Type = currSWComponent.getType().name();
            String l_Version = currSWComponent.getVersion();

            // SoftwareComponent takes the type first, then the part id and version, which differs
            // from the order they are read in.
            SoftwareComponent newLeafSwComponent = new SoftwareComponent(l_Type, l_PartId, l_Version);

            swComponents.add(newLeafSwComponent);
        }

        return swComponents;
    }

}
