/*
 * Models a software-level service on top of EssService, adding an owner, an optional customization
 * and a software revision. The owner is exposed through getDomain and the sales items come from
 * the customization, so this type returns real values where the product variant returns empty or
 * null. It does not override equals or hashCode, so its three extra fields take no part in
 * equality.
 */
package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ma.domain.service.EveServiceId;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.fc.domain.product.ModelName;

import java.util.Collections;
import java.util.List;

public class SoftwareEssService extends EssService {

    private final String aOwner;
    private final Customization aCustomization;
    private final String aSoftwareRevision;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SoftwareEssService [");
        builder.append("Id()=").append(getId())
                .append(", Name()=").append(getName())
                .append(", Type()=").append(getType())
                .append(", ModelId()=").append(getModelId())
                .append(", ModelName()=").append(getModelName())
                .append(", ProductId()=").append(getProductId())
                .append(", ProductName()=").append(getProductName())
                .append(", LogicType()=").append(getLogicType())
                .append(", aCustomization=").append(getCustomization())
                .append(", aOwner=").append(getDomain())
                .append(", aSoftwareRevision=").append(getSoftwareRevision());
        builder.append("]");
        return builder.toString();
    }

    public SoftwareEssService(EveServiceId id, String name, ServiceType type,
            String modelId, ModelName modelName, String productId,
            String productName, LogicType logic, Link link, String owner,
            Customization customization,
            String softwareRevision) {
        // Shared fields pass to EssService in the same order; the other three are stored as given,
        // with no null checks.
        super(id, name, type, modelId, modelName, productId, productName, logic, link);
        aOwner = owner;
        aCustomization = customization;
        aSoftwareRevision = softwareRevision;
    }

    @Override
    public List<SalesItem> getSalesItems() {
        // Without a customization there are no sales items; Collections.emptyList is immutable, so
        // callers must not add to it.
        if (aCustomization != null) {
            return aCustomization.getSalesItems();
        }
        return Collections.emptyList();
    }

    @Override
    public String getDomain() {
        return aOwner;
    }

    @Override
    public String getSoftwareRevision() {
        return aSoftwareRevision;
    }

    /**
     * Gets the customization.
     */
    public Customization getCustomization() {
        return aCustomization;
    }

}
