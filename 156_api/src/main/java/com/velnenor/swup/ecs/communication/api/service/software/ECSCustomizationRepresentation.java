package com.velnenor.swup.ecs.communication.api.service.software;

import com.velnenor.cs.ma.domain.service.SalesItem;

import java.util.List;

/**
 * This class represent a customization of a software service from ESS.
 */
public interface ECSCustomizationRepresentation {

    /**
     * Gets the customization name.
     *
     * @return customizationName
     */
    public String getCustomizationName();

    /**
     * Gets the sales items.
     *
     * @return salesItems
     */
    public List<SalesItem> getSalesItems();

    /**
     * Gets the CDF id.
     *
     * @return CDFId
     */
    public String getCDFId();
}
