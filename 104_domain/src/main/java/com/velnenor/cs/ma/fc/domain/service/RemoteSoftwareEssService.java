/*
 * Carries the data of a remote software service on top of the fields kept by RemoteEssService:
 * owner, customization, revision, sim lock and spc strings, software category, track link, Android
 * version and update type, and a meta service key. The constructor hands the shared fields to the
 * base class, then rejects a missing meta service key for software-service logic types before
 * storing the rest. The fields are assigned once, and the accessors return them as stored. Sales
 * items are drawn from the customization, and the normal-category test is derived from the
 * category string.
 */
package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.ServiceCategory;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RemoteSoftwareEssService extends RemoteEssService {

    private final String aOwner;

    private final Customization aCustomization;

    private final String aSoftwareRevision;

    private final String aSimLockCustomized;

    private final String aSpc;

    private final String aSoftwareCategory;

    private final Link aTrackLink;

    private final String aAndroidVersion;
    private final AndroidVersionUpdateType aAndroidVersionUpdateType;
    /**
     * Null is allowed only when the logic type's service category is not SOFTWARE_SERVICE; the
     * constructor enforces this.
     */
    private final String aMetaServiceKey;

    public RemoteSoftwareEssService(ServiceId pEveServiceId, String pName, ServiceType pServiceType,
            String pModelId, ModelName pModelName, LogicType pLogicType, Link pLink, String pOwner,
            String pSoftwareCategory, Customization pCustomization,
            String pSoftwareRevision, String pSimLockCustomized, String pSpc,
            ReleaseState pReleaseState, Link pTrackLink,
            Set<RollbackCounter> pRollbackCounters, String pAndroidVersion,
            AndroidVersionUpdateType pAndroidVersionUpdateType,
            String pMetaServiceKey) {
        // The base class keeps identity, model, logic type, link, release state and rollback
        // counters; the remaining arguments are stored here.
        super(pEveServiceId, pName, pServiceType, pModelId, pModelName, pLogicType, pLink,
            pReleaseState, pRollbackCounters);

        // Example: a null key with category SOFTWARE_SERVICE throws IllegalArgumentException,
        // while a null key with any other category is accepted and getMetaServiceKey later returns
        // null.
        if ((pMetaServiceKey == null) &&
            (pLogicType.getServiceCategory().equals(ServiceCategory.SOFTWARE_SERVICE))) {
            throw new IllegalArgumentException("MetaServiceKey cannot be null");
        }
        // The owner is exposed through getDomain.
        this.aOwner = pOwner;
        this.aCustomization = pCustomization;
        this.aSoftwareRevision = pSoftwareRevision;
        this.aSimLockCustomized = pSimLockCustomized;
        this.aSpc = pSpc;
        this.aTrackLink = pTrackLink;
        this.aSoftwareCategory = pSoftwareCategory;
        this.aAndroidVersion = pAndroidVersion;
        this.aAndroidVersionUpdateType = pAndroidVersionUpdateType;
        this.aMetaServiceKey = pMetaServiceKey;
    }

    @Override
    public String toString() {
        // The owner is printed under the label Owner but read through getDomain; the sim lock and
        // spc values are left out.
        return "SoftwareEssService [" +
            "Id()=" + getId()
            + ", Name=" + getName()
            + ", Type=" + getType()
            + ", ModelId=" + getModelId()
            + ", ModelName=" + getModelName()
            + ", LogicType=" + getLogicType()
            + ", Customization=" + getCustomization()
            + ", Owner=" + getDomain()
            + ", SoftwareRevision=" + getSoftwareRevision()
            + ", ReleaseState=" + getReleaseState().name()
            + ", TrackLink=" + getTrackLink()
            + ", Category=" + getSoftwareCategory()
            + ", AndroidVersion=" + getAndroidVersion()
            + ", AndroidVersionUpdateType=" + getAndroidVersionUpdateType()
            + ", MetaServiceKey=" + getMetaServiceKey()
            + "]";
    }

    /**
     * Returns the meta service key for the service
     *
     * @return The key or null if there is no meta service associated with the service
     */
    public String getMetaServiceKey() {
        return this.aMetaServiceKey;
    }

    @Override
    public List<SalesItem> getSalesItems() {
        // A missing customization yields an empty list instead of null, so callers can iterate the
        // result without a null check.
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

    public Customization getCustomization() {
        return this.aCustomization;
    }

    public String getSimLockCustomized() {
        return this.aSimLockCustomized;
    }

    public String getSpc() {
        return this.aSpc;
    }

    public Link getTrackLink() {
        return this.aTrackLink;
    }

    @Override
    public String getSecurityStateTypeKey() {
        // Software services carry no security state type key, so this is always null.
        return null;
    }

    @Override
    public String getSoftwareCategory() {
        return this.aSoftwareCategory;
    }

    @Override
    public String getAndroidVersion() {
        return this.aAndroidVersion;
    }

    @Override
    public AndroidVersionUpdateType getAndroidVersionUpdateType() {
        return aAndroidVersionUpdateType;
    }

    @Override
    public boolean isCategoryNormal() {
        // Null, empty and NORMAL all count as normal; the comparison is case-sensitive, so normal
        // in lower case or any other category gives false.
        return (this.aSoftwareCategory == null
                || this.aSoftwareCategory.isEmpty()
                || "NORMAL".equals(this.aSoftwareCategory));
    }

}
