/*
 * Carries a customization as given: its name, its sales items and a CDF id. All three are final
 * and set once by the constructor.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.software;

import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.swup.ecs.communication.api.service.software.ECSCustomizationRepresentation;

import java.util.List;

public class ECSCustomizationRepresentationImpl implements ECSCustomizationRepresentation {

    private final String aCDFId;
    private final List<SalesItem> aSalesItemList;
    private final String aCustomizationName;

    /**
     * Arguments arrive as name, sales items, then CDF id, which differs from the field declaration
     * order. Both Strings sit at the ends, so a call that swaps them still compiles.
     */
    public ECSCustomizationRepresentationImpl(String aCustomizationName, List<SalesItem> aSalesItemList,
            String aCDFId) {
        this.aCustomizationName = aCustomizationName;
        this.aCDFId = aCDFId;
        this.aSalesItemList = aSalesItemList;
    }

    public String getCustomizationName() {
        return this.aCustomizationName;
    }


    public List<SalesItem> getSalesItems() {
        return this.aSalesItemList;
    }

    public String getCDFId() {
        return this.aCDFId;
    }
}
