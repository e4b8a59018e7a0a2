/*
 * Holds the metadata of one legacy service built from a data script wrapper: name, models, sales
 * items, type, domain, description, test flag, software revision and requirements. All fields are
 * final and set in the package-private constructor. The service id is taken from the wrapper's
 * script and domain ids rather than passed in. The class always reports itself as a legacy service
 * and never as being in another state. toServiceImpl narrows the general Service interface back to
 * this class.
 */
package com.velnenor.cs.ma3.serviceclient.core.service;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptDomainId;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceRequirement;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Represents a service.
 */
public class LegacyService implements Service {
    private final ServiceType aServiceType;
    private final String aName;
    /**
     * A read-only view of the caller's list, so later changes to that list still show through.
     */
    private final List<String> aModelList;
    private final List<SalesItem> aSalesItemList;
    private final String aDomain;
    /**
     * Built from the epoch milliseconds given to the constructor.
     */
    private final Date aModifiedDate;
    private final String aDescription;
    private final boolean aIsTest;
    private final DataScriptWrapper aDataScriptWrapper;
    private final String aSoftwareVersion;
    private final ServiceId aServiceId;
    private final Set<ServiceRequirement> aRequirements;

    /**
     * A null requirements set, model list or sales item list throws NullPointerException from the
     * Collections wrappers.
     */
    LegacyService(String name,
            List<SalesItem> salesItemList,
            List<String> modelList,
            ServiceType type,
            String domain,
            long modifiedDate,
            String description,
            boolean isTest,
            DataScriptWrapper dataScriptWrapper,
            String softwareVersion,
            Set<ServiceRequirement> requirements) {
        aName = name;
        aRequirements = Collections.unmodifiableSet(requirements);
        aModelList = Collections.unmodifiableList(modelList);
        aSalesItemList = Collections.unmodifiableList(salesItemList);
        aServiceType = type;
        aDomain = domain;
        aModifiedDate = new Date(modifiedDate);
        aDescription = description;
        aIsTest = isTest;
        aDataScriptWrapper = dataScriptWrapper;
        aSoftwareVersion = softwareVersion;

        // The wrapper must be non-null and supply a script domain id, because the service id is
        // derived from it.
        DataScriptDomainId scriptDomainId = aDataScriptWrapper.getScriptDomainId();
        aServiceId = new LegacyServiceId(
                scriptDomainId.getScriptId(), scriptDomainId.getDomainId());
    }

    /**
     * @return the DataScriptWrapper of this Service instance.
     */
    public DataScriptWrapper getDataScriptWrapper() {
        return aDataScriptWrapper;
    }

    @Override
    public ServiceId getId() {
        return aServiceId;
    }

    @Override
    public String getName() {
        return aName;
    }

    /**
     * Calling add or remove on the returned list throws UnsupportedOperationException.
     */
    public List<String> getModels() {
        return aModelList;
    }

    public List<SalesItem> getSalesItems() {
        return aSalesItemList;
    }

    public String getDomain() {
        return aDomain;
    }

    public Date getModifiedDate() {
        return aModifiedDate;
    }

    public String getDescription() {
        return aDescription;
    }

    public boolean isTestOnly() {
        return aIsTest;
    }

    @Override
    public boolean isOtherState() {
        // A legacy service is either a test or a live service.
        return false;
    }

    @Override
    public boolean isLegacyService() {
        // Always true here, so callers can test this before narrowing with toServiceImpl.
        return true;
    }

    public ServiceType getType() {
        return aServiceType;
    }

    @Override
    public String toString() {
        // Produces text such as "Service name: N, Domain: D, Id: I, Type: T". The description part
        // is left out when the description is null, and ", Test ONLY" is appended for test
        // services.
        final StringBuilder sb = new StringBuilder();
        sb.append("Service name: ");
        sb.append(getName());
        sb.append(", Domain: ");
        sb.append(getDomain());
        sb.append(", Id: ");
        sb.append(getId());
        sb.append(", Type: ");
        sb.append(getType());
        if (getDescription() != null) {
            sb.append(", Description: ");
            sb.append(getDescription());
        }
        if (isTestOnly()) {
            sb.append(", Test ONLY");
        }
        return sb.toString();
    }

    public String getSoftwareRevision() {
        return aSoftwareVersion;
    }

    public Set<ServiceRequirement> getRequirements() {
        return aRequirements;
    }

    /**
     * Used for casting the general {@link Service} interface to this class.
     * @param service a Service this object
     * @return the service as a LegacyService
     * @throws IllegalArgumentException if the Service is not a LegacyService
     */
    public static LegacyService toServiceImpl(Service service) throws IllegalArgumentException {
        // A null argument fails this check and then throws NullPointerException from getClass
        // instead of IllegalArgumentException.
        if (service instanceof LegacyService) {
            return (LegacyService)service;
        }
        throw new IllegalArgumentException("Unsupported Service implementation: "
                + service.getClass().getSimpleName()
                + "  only ServiceImpl is supported.");
    }
}
