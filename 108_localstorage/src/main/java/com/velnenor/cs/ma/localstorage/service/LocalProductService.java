/*
 * Adds a list of file infos and a synchronization date to a ProductEssService, storing them
 * alongside the values passed up to the superclass constructor. Both are returned as given by the
 * getters, and equals and hashCode extend the superclass results with these two fields, so two
 * instances match only if the superclass considers them equal and both fields match too.
 */
package com.velnenor.cs.ma.localstorage.service;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ma.domain.service.EveServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.product.ModelName;
import com.velnenor.cs.ma.fc.domain.service.ProductEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LocalProductService extends ProductEssService implements LocalService {

    private final List<ServiceFileInfo> aFileInfos;
    private final Date aSynchTime;

    public LocalProductService(final EveServiceId aId, final Link aLink,
            final ServiceType aType, final LogicType aLogicType, final List<ServiceFileInfo> aFileInfos,
            final String aFamilyId, final Long aProductId, final ModelName aModelName, final Long aVersionId,
            final String aVersionName, final Date aSynchTime, final String aPlatform) {
        super(aId, aLink, aType, aLogicType, aFamilyId, aProductId, aModelName, aVersionId, aVersionName, aPlatform);
        this.aFileInfos = aFileInfos;
        this.aSynchTime = aSynchTime;
    }

    @Override
    public Collection<ServiceFileInfo> getFileInfos() {
        return aFileInfos;
    }

    @Override
    public Date getSynchronizationDate() {
        return aSynchTime;
    }

    /**
     * Folds the two fields into the superclass hash with the multiplier 31, counting a null field
     * as 0, which keeps it consistent with equals below.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (aFileInfos == null ? 0 : aFileInfos.hashCode());
        result = prime * result + (aSynchTime == null ? 0 : aSynchTime.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object aObj) {
        if (this == aObj) {
            return true;
        }
        if (!super.equals(aObj)) {
            return false;
        }
        // Exact class comparison means an instance of a subclass is never equal to a plain
        // LocalProductService, keeping equals symmetric.
        if (getClass() != aObj.getClass()) {
            return false;
        }
        LocalProductService other = (LocalProductService) aObj;
        // A null field equals only null; otherwise the list's and the date's own equals decide.
        if (aFileInfos == null) {
            if (other.aFileInfos != null) {
                return false;
            }
        } else if (!aFileInfos.equals(other.aFileInfos)) {
            return false;
        }
        if (aSynchTime == null) {
            if (other.aSynchTime != null) {
                return false;
            }
        } else if (!aSynchTime.equals(other.aSynchTime)) {
            return false;
        }
        return true;
    }
}
