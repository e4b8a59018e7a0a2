/*
 * Shared base for ESS services described by remote metadata. The constructor fixes the identity
 * fields, the release state and a copy of the rollback counters, while the blockers,
 * accessibility, activation and prompting flags stay changeable afterwards. Metadata this class
 * does not carry is answered with fixed defaults: a null description and date, empty requirement
 * and component collections, and false for legacy. Collections cross the boundary only as copies,
 * on the way in and on the way out, so callers cannot change internal state through them.
 * Subclasses supply the remaining EssService methods, such as sales items, domain and Android
 * details.
 */
package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.ServiceBlocker;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceRequirement;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base class for ESS services described by remote metadata.
 */

public abstract class RemoteEssService implements EssService {

    /**
     * Metadata version written into every new instance; getVersion reports it.
     */
    public static final String CURRENTVERSION = "1.3";

    private String aVersion;

    private final ServiceIdImpl aEveServiceId;

    private final String aName;

    private final ModelName aModelName;

    private final String aModelId;

    private final LogicType aLogicType;

    private final Link aServiceLink;

    private final ServiceType aServiceType;

    /**
     * Transient fields are left out of Java serialization and come back as false or null if an
     * instance is deserialized; getBlockers and isSubsequentActivationRequired handle null by
     * checking for it.
     */
    private transient boolean aAccessible;

    private final ReleaseState aReleaseState;

    private final Set<RollbackCounter> aRollbackCounters;

    private transient List<ServiceBlocker> aBlockers;

    private transient Optional<Boolean> aRequiresActivation;

    private transient boolean aPrompting;

    public RemoteEssService(ServiceId pEveServiceId, String pName, ServiceType pServiceType, final String pModelId,
            final ModelName pModelName, final LogicType pLogicType, final Link pLink,
            final ReleaseState pReleaseState,
            final Set<RollbackCounter> pRollbackCounters) {
        // The cast requires a ServiceIdImpl; any other ServiceId implementation fails here with a
        // ClassCastException.
        aEveServiceId = (ServiceIdImpl)pEveServiceId;
        aName = pName;
        aServiceType = pServiceType;
        aModelId = pModelId;
        aModelName = pModelName;
        aLogicType = pLogicType;
        aServiceLink = pLink;
        aVersion = CURRENTVERSION;
        aAccessible = true;
        aRequiresActivation = Optional.empty();

        aReleaseState = pReleaseState;
        // Copied into a new set, with null becoming an empty set, so later changes to the caller's
        // set do not reach this service.
        aRollbackCounters = (pRollbackCounters == null) ? new HashSet<>() : new HashSet<>(pRollbackCounters);

        aBlockers = new ArrayList<>();
    }

    @Override
    public String getVersion() {
        return aVersion;
    }

    /**
     * @return the service id
     */
    @Override
    public ServiceId getId() {
        return aEveServiceId;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        return aName;
    }

    @Override
    public ServiceType getType() {
        return aServiceType;
    }

    @Override
    public String getModelId() {
        return aModelId;
    }

    @Override
    public String getModelName() {
        return aModelName.getValue();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public List<String> getModels() {
        if (aModelName != null) {
            // Returns a one-element, fixed-size list holding the model name, or an empty list when
            // none was given.
            return Arrays.asList(aModelName.getValue());
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isTestOnly() {
        // Goes through getReleaseState, so a missing release state counts as OTHER: isOtherState
        // then returns true and this method returns false.
        if (getReleaseState().equals(ReleaseState.TEST)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOtherState() {
        if (getReleaseState().equals(ReleaseState.OTHER)) {
            return true;
        }
        return false;
    }

    @Override
    public Date getModifiedDate() {
        return null;
    }

    @Override
    public Set<ServiceRequirement> getRequirements() {
        return Collections.emptySet();
    }

    @Override
    public List<SoftwareComponent> getSoftwareComponents() {
        return Collections.emptyList();
    }

    @Override
    public LogicType getLogicType() {
        return aLogicType;
    }

    @Override
    public Link getServiceLink() {
        return aServiceLink;
    }

    /**
     * Uses the same six fields as equals: id, logic type, model id, model name, name and service
     * type. Version, release state, rollback counters and the transient flags do not affect
     * identity.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aEveServiceId == null) ? 0 : aEveServiceId.hashCode());
        result = prime * result + ((aLogicType == null) ? 0 : aLogicType.hashCode());
        result = prime * result + ((aModelId == null) ? 0 : aModelId.hashCode());
        result = prime * result + ((aModelName == null) ? 0 : aModelName.hashCode());
        result = prime * result + ((aName == null) ? 0 : aName.hashCode());
        result = prime * result + ((aServiceType == null) ? 0 : aServiceType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of one subclass never equals an instance
        // of another, even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        RemoteEssService other = (RemoteEssService)obj;
        if (aEveServiceId == null) {
            if (other.aEveServiceId != null) {
                return false;
            }
        } else if (!aEveServiceId.equals(other.aEveServiceId)) {
            return false;
        }
        if (aLogicType != other.aLogicType) {
            return false;
        }
        if (aModelId == null) {
            if (other.aModelId != null) {
                return false;
            }
        } else if (!aModelId.equals(other.aModelId)) {
            return false;
        }
        if (aModelName == null) {
            if (other.aModelName != null) {
                return false;
            }
        } else if (!aModelName.equals(other.aModelName)) {
            return false;
        }
        if (aName == null) {
            if (other.aName != null) {
                return false;
            }
        } else if (!aName.equals(other.aName)) {
            return false;
        }
        if (aServiceType != other.aServiceType) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isAccessible() {
        return aAccessible;
    }

    @Override
    public void setAccessible(boolean pAccessible) {
        aAccessible = pAccessible;
    }

    @Override
    public boolean isLegacyService() {
        return false;
    }

    @Override
    public Set<RollbackCounter> getRollbackCounters() {

        // Hands out a fresh copy on each call, so edits to it do not change this service.
        return (aRollbackCounters == null) ? new HashSet<>() : new HashSet<>(aRollbackCounters);
    }

    @Override
    public void setBlockers(final List<ServiceBlocker> pBlockers) {
        // Stores a new list holding the caller's elements, so later edits to pBlockers are not
        // seen; a null list throws.
        aBlockers = pBlockers.stream()
                .collect(Collectors.toList());

    }

    @Override
    public List<ServiceBlocker> getBlockers() {

        return (aBlockers == null) ? new ArrayList<>() : aBlockers.stream()
                .collect(Collectors.toList());
    }

    @Override
    public void setSubsequentActivationRequired(boolean pRequiresActivation) {
        // Once set, the value stays present; nothing resets it to empty.
        aRequiresActivation = Optional.of(pRequiresActivation);
    }

    @Override
    public Optional<Boolean> isSubsequentActivationRequired() {
        return (aRequiresActivation == null) ? Optional.empty() : aRequiresActivation;

    }

    /**
     * A null release state is reported as OTHER.
     */
    public ReleaseState getReleaseState() {
        if (aReleaseState == null) {
            return ReleaseState.OTHER;
        }
        return aReleaseState;
    }

    /**
     * The setter and getter share the instance monitor, so a flag written on one thread is seen by
     * the next read on another.
     */
    @Override
    public synchronized void setPromptingService(boolean pPrompting) {
        this.aPrompting = pPrompting;
    }

    @Override
    public synchronized boolean isPromptingService() {
        return aPrompting;
    }

}
