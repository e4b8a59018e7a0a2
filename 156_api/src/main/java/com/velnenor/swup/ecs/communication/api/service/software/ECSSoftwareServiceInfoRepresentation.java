package com.velnenor.swup.ecs.communication.api.service.software;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;

/**
 * This class represent a Software service Info from ESS.
 */
public interface ECSSoftwareServiceInfoRepresentation extends ECSAbstractServiceInfoRepresentation {

    /**
     * Gets the id.
     *
     * @return id.
     */
    public String getId();

    /**
     * Gets the customization.
     *
     * @return customization
     */
    public Customization getCustomization();

    /**
     * Gets the software version.
     *
     * @return softwareVersion
     */
    public String getSoftwareVersion();

    /**
     * Gets the meta service key.
     *
     * @return metaServiceKey
     */
    public String getMetaServiceKey();

    /**
     * Gets the owner.
     *
     * @return owner
     */
    public String getOwner();

    /**
     * Gets the simlock customized flag.
     *
     * @return simlockCustomized
     */
    public String getSimlockCustomized();

    /**
     * Gets the SPC (sales product code) of the service's only sales item.
     *
     * @return spc, null if the customization has no sales item or more than one
     */
    public String getSpc();

    /**
     * Gets the track link.
     *
     * @return trackLink
     */
    public Link getTrackLink();

    /**
     * Gets the software category.
     *
     * @return softwareCategory
     */
    public String getSoftwareCategory();

    /**
     * Gets the Android version.
     *
     * @return androidVersion
     */
    public String getAndroidVersion();

    /**
     * Gets the Android version update type.
     *
     * @return androidVersionUpdateType
     */
    public AndroidVersionUpdateType getAndroidVersionUpdateType();
}
