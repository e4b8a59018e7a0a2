package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceBlocker;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceRequirement;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Represents a generic ESS service.
 */
public interface EssService {

    /**
     * @return the executionID
     */
    public ServiceId getId();

    /**
     * @return the name
     */
    public String getName();

    /**
     * @return the description
     */
    public String getDescription();

    /**
     * @return the type
     */
    public ServiceType getType();

    /**
     * @return the models
     */
    public List<String> getModels();

    /**
     * @return the salesItems
     */
    public List<SalesItem> getSalesItems();

    /**
     * @return service is test only
     */
    public boolean isTestOnly();

    /**
     * @return service is defined as other
     */
    public boolean isOtherState();

    /**
     * @return id to domain property
     */
    public String getDomain();

    /**
     * @return modifiedDate
     */
    public Date getModifiedDate();

    /**
     * @return SoftwareRevision
     */
    public String getSoftwareRevision();

    /**
     * @return service requirements if any
     */
    public Set<ServiceRequirement> getRequirements();

    /**
     * @return list of software components
     */
    public List<SoftwareComponent> getSoftwareComponents();

    /**
     * @return if service is legacy
     */
    public boolean isLegacyService();

    /**
     * @return software category
     */
    public default String getSoftwareCategory() {
        // Implementations that do not override this report the category "NORMAL".
        return "NORMAL";
    }

    /**
     * This is independent of getSoftwareCategory; it returns true even if an implementation
     * overrides the category to something else.
     */
    public default boolean isCategoryNormal() {
        return true;
    }

    /**
     * Gives the rollback counters tied to the service.
     */
    public Set<RollbackCounter> getRollbackCounters();

    /**
     * Sets a list of Downforce/SwUpdate blockers
     * @param pBlockers blockers used to additionally prevent execution
     */
    public void setBlockers(final List<ServiceBlocker> pBlockers);

    /**
     * @return Downforce/SwUpdate blockers used to additionally prevent execution
     */
    public List<ServiceBlocker> getBlockers();

    /**
     * Sets whether if subsequent service activation is required or not for succesfull installation
     * @param pRequiresActivation Boolean specifying if service NEEDS to be
     *                              additionally activated after installation or not.
     */
    public void setSubsequentActivationRequired(boolean pRequiresActivation);

    /**
     * @return whether subsequent service activation is required, empty if not set
     */
    public Optional<Boolean> isSubsequentActivationRequired();

    /**
     * Set if "prompter" service, which means it has no functionality.
     * Its purpose is to be executed as an "action" prompting user to approve something.
     * @param pPrompting boolean
     */
    public void setPromptingService(boolean pPrompting);

    /**
     * @return if its "prompter" service
     */
    public boolean isPromptingService();

    /**
     * @return AndroidVersion
     */
    public String getAndroidVersion();

    /**
     * @return AndroidVersionUpdateType
     */
    public AndroidVersionUpdateType getAndroidVersionUpdateType();

    /**
     * @return logic type
     */
    public LogicType getLogicType();

    /**
     * @return Link
     */
    public Link getServiceLink();

    /**
     * @return meta data version of the service
     */
    public String getVersion();

    /**
     * @return the ModelName
     */
    public String getModelName();

    /**
     * @return the ModelId
     */
    public String getModelId();

    /**
     * @return the Security State Type Key
     */
    public String getSecurityStateTypeKey();

    /**
     * @return whether the service is accessible
     */
    public boolean isAccessible();

    /**
     * @param pAccessible whether the service is accessible
     */
    public void setAccessible(boolean pAccessible);
}
