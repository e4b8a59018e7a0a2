/*
 * Describes a software service. Nine shared values go to ECSAbstractServiceInfoRepresentationImpl,
 * and ten more, such as owner, version, category, track link and the Android version data, are
 * kept here. The fields are not final, but there are no setters, so values stay as constructed.
 * getSpc is the only method that derives a value, reading it from the customization's single sales
 * item.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.software;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.ECSAbstractServiceInfoRepresentationImpl;

import java.util.Set;

public class ECSSoftwareServiceInfoRepImpl extends ECSAbstractServiceInfoRepresentationImpl
        implements ECSSoftwareServiceInfoRepresentation {

    private Customization aCustomization;
    private String aOwner;
    private String aSoftwareVersion;
    private String aSoftwareCategory;
    private String aId;
    private String aMetaServiceKey;
    private String aSimlockCustomized;
    private Link aTrackLink;
    private String aAndroidVersion;
    private AndroidVersionUpdateType aAndroidVersionUpdateType;

    /**
     * Many neighbouring parameters are Strings (code, variant, displayName, description, name;
     * softwareVersion, owner, softwareCategory, simlockCustomized). A call that swaps two of them
     * still compiles and stores the wrong values.
     */
    public ECSSoftwareServiceInfoRepImpl(String id, String code, String variant, String displayName,
            String description, String name, Customization customization, String aMetaServiceKey,
            LogicType logicType, String softwareVersion, String owner, String softwareCategory,
            String simlockCustomized, Link link, ReleaseState releaseState, Link trackLink,
            Set<RollbackCounter> rollbackCounters, String androidVersion,
            AndroidVersionUpdateType androidVersionUpdateType) {
        // This rearranges the arguments into the base order: name, displayName, description,
        // logicType, link, code, variant, releaseState, rollbackCounters.
        super(name, displayName, description, logicType, link, code, variant, releaseState, rollbackCounters);
        this.aId = id;
        this.aCustomization = customization;
        this.aSoftwareVersion = softwareVersion;
        this.aOwner = owner;
        this.aSimlockCustomized = simlockCustomized;
        this.aSoftwareCategory = softwareCategory;
        // The parameter has the same name as the field, so the this. prefix is what makes the
        // assignment reach the field. Without it the parameter would be assigned to itself and the
        // field would stay null.
        this.aMetaServiceKey = aMetaServiceKey;
        this.aTrackLink = trackLink;
        this.aAndroidVersion = androidVersion;
        this.aAndroidVersionUpdateType = androidVersionUpdateType;
    }

    public String getId() {
        return this.aId;
    }

    public Customization getCustomization() {
        return this.aCustomization;
    }

    public String getSoftwareVersion() {
        return this.aSoftwareVersion;
    }

    public String getMetaServiceKey() {
        return this.aMetaServiceKey;
    }

    public String getOwner() {
        return this.aOwner;
    }

    public String getSimlockCustomized() {
        return this.aSimlockCustomized;
    }

    /**
     * The server sends the SPC per sales item (sony product code), so the service has one only
     * when its customization holds exactly one sales item.
     */
    public String getSpc() {
        // Each check guards the next one: a null customization or a null sales item list returns
        // null before size() could throw. An empty list returns null too. With two sales items the
        // result is null; with exactly one it is that item's own SPC, which may itself be null.
        if (this.aCustomization == null || this.aCustomization.getSalesItems() == null
                || this.aCustomization.getSalesItems().size() != 1) {
            return null;
        }
        return this.aCustomization.getSalesItems().get(0).getSpc();
    }

    public Link getTrackLink() {
        return this.aTrackLink;
    }

    public String getSoftwareCategory() {
        return this.aSoftwareCategory;
    }

    public String getAndroidVersion() {
        return this.aAndroidVersion;
    }

    public AndroidVersionUpdateType getAndroidVersionUpdateType() {
        return this.aAndroidVersionUpdateType;
    }
}
