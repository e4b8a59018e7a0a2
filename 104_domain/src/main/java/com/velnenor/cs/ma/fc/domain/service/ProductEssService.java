/*
 * Models a product-level service on top of EssService, adding one value, a security state type
 * key, which takes part in toString, hashCode and equals alongside whatever the superclass
 * compares. The constructor forwards the shared fields to EssService and keeps the key itself.
 * Sales items, domain and software revision have no product-level data here: the first yields a
 * fresh empty list, the other two null.
 */
package com.velnenor.cs.ma.fc.domain.service;

import com.google.gson.annotations.Since;
import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ma.domain.service.EveServiceId;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.product.ModelName;

import java.util.ArrayList;
import java.util.List;

public class ProductEssService extends EssService {
    /**
     * With Gson's versioned exclusion, this field is skipped when the configured version is below
     * 1.1.
     */
    @Since(1.1d)
    private final String aSecurityStateTypeKey;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ProductEssService [");
        builder.append("Id()=").append(getId())
            .append(", Type()=").append(getType())
            .append(", LogicType()=").append(getLogicType())
            .append(", Name()=").append(getName())
            .append(", ModelId()=").append(getModelId())
            .append(", ModelName()=").append(getModelName())
            .append(", ProductId()=").append(getProductId())
            .append(", ProductName()=").append(getProductName())
            .append(", Models()=").append(getModels())
            .append(", SecurityStateTypeKey()=").append(getSecurityStateTypeKey());
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the superclass hash so that objects equal under equals hash alike; a null
        // key adds 0.
        int hashCode = super.hashCode();
        hashCode = prime * hashCode
                   + ((aSecurityStateTypeKey == null) ? 0 : aSecurityStateTypeKey.hashCode());
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // The exact class comparison keeps a ProductEssService from equalling any other EssService
        // subtype even when the shared fields agree.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ProductEssService other = (ProductEssService) obj;
        // Null-safe key comparison: two null keys match, a null and a non-null key do not.
        if (aSecurityStateTypeKey == null) {
            if (other.aSecurityStateTypeKey != null) {
                return false;
            }
        } else if (!aSecurityStateTypeKey.equals(other.aSecurityStateTypeKey)) {
            return false;
        }
        return true;
    }

    public ProductEssService(EveServiceId id, Link serviceLink, ServiceType type, LogicType logic,
            String name, String modelId, ModelName modelName,
            String productId, String productName, String SecurityStateTypeKey) {
        // The superclass takes its arguments in a different order (logic and link last), so they
        // are rearranged here.
        super(id, name, type, modelId, modelName, productId, productName, logic, serviceLink);
        aSecurityStateTypeKey = SecurityStateTypeKey;
    }

    /**
     * Get the security state type key.
     */
    public String getSecurityStateTypeKey() {
        return aSecurityStateTypeKey;
    }

    @Override
    public List<SalesItem> getSalesItems() {
        // A new mutable list on each call, so a caller that adds to it affects no other caller.
        return new ArrayList<>();
    }

    @Override
    public String getDomain() {
        return null;
    }

    @Override
    public String getSoftwareRevision() {
        return null;
    }
}
