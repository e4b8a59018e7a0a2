/*
 * Concrete product-type remote ESS service that passes all its metadata to RemoteEssService. It
 * answers the remaining EssService queries with fixed values: empty sales items, domain, revision
 * and Android version, no security state key, and the NA update type.
 */
package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Product type of EssService */
public class RemoteProductEssService extends RemoteEssService {

    public RemoteProductEssService(final ServiceId pId, final Link pLink, final ServiceType pServiceType,
            final LogicType pLogicType, final String pName, final String pModelId, final ModelName pModelName,
            final ReleaseState pReleaseState, final Set<RollbackCounter> pRollbackCounter) {
        // The parameters reach the base constructor in a different order from the one declared
        // here, so adding or moving a parameter means checking both lists.
        super(pId, pName, pServiceType, pModelId, pModelName, pLogicType, pLink, pReleaseState, pRollbackCounter);

    }

    @Override
    public String toString() {
        // Prints the release state by name; a missing state shows as OTHER through
        // getReleaseState.
        return "ProductEssService [Id()=" + getId() + ", Type=" + getType() + ", LogicType=" + getLogicType()
                + ", Name=" + getName() + ", ModelId=" + getModelId() + ", ModelName=" + getModelName() + ", Models="
                + getModels() + ", ReleaseState=" + getReleaseState().name() + "]";
    }

    @Override
    public List<SalesItem> getSalesItems() {
        // Returns a new, empty, mutable list on each call, so anything a caller adds to it is not
        // shared.
        return new ArrayList<>();
    }

    @Override
    public String getDomain() {
        return "";
    }

    @Override
    public String getSoftwareRevision() {
        return "";
    }

    @Override
    public String getSecurityStateTypeKey() {
        return null;
    }

    @Override
    public String getAndroidVersion() {
        return "";

    }

    @Override
    public AndroidVersionUpdateType getAndroidVersionUpdateType() {
        return AndroidVersionUpdateType.NA;
    }
}
