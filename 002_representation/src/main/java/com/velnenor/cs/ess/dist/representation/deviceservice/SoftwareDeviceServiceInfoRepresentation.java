/*
 * Holds the software device service details bound to XML as software-device-service-info:
 * customization, owner, software version, id, meta service key, simlockCustomized, track link,
 * category and the Android version data. These sit on top of the fields kept by
 * AbstractDeviceServiceInfoRepresentation. The public constructor passes the product, model, logic
 * type, link, release state and anti-rollback counters to the parent and keeps the other ten
 * values here, and the getters return them unchanged. equals and hashCode add these ten fields to
 * the parent's result, and SoftwareDeviceServiceRepresentation extends this class with components,
 * files and config entries.
 */
package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.customization.CustomizationRepresentation;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;
import java.util.Set;

/**
 * Representation for software device service.
 */

@XmlRootElement(name = "software-device-service-info")
@XmlType(
        propOrder = { "id",
                "metaServiceKey",
                "customization",
                "softwareVersion",
                "owner",
                "category",
                "simlockCustomized",
                "trackLink",
                "androidVersion",
                "androidVersionUpdateType" } )
public class SoftwareDeviceServiceInfoRepresentation extends AbstractDeviceServiceInfoRepresentation {

    // Marked required in the mapping, as are owner, metaServiceKey and simlockCustomized; the
    // other elements are optional.
    @XmlElement(name = "customization",
            required = true)
    private final CustomizationRepresentation customization;

    @XmlElement(name = "owner",
            required = true)
    private final String owner;

    @XmlElement(name = "software-version")
    private final String softwareVersion;

    // propOrder puts id first although it is declared later; the XML element order follows
    // propOrder, not declaration order.
    @XmlElement(name = "id")
    private final String id;

    @XmlElement(name = "meta-service-key",
            required = true)
    private final String metaServiceKey;

    // Held as a String, so whatever text the XML carries is passed through unchanged.
    @XmlElement(name = "simlock-customized",
            required = true)
    private final String simlockCustomized;

    // A second Link, separate from the link passed to the parent.
    @XmlElement(name = "track-link")
    private final Link trackLink;

    @XmlElement(name = "category")
    private final String category;

    @XmlElement(name = "android-version")
    private final String androidVersion;

    @XmlElement(name = "android-version-update-type")
    private AndroidVersionUpdateType androidVersionUpdateType;


    // No-argument constructor for JAXB; every field starts null here.
    protected SoftwareDeviceServiceInfoRepresentation() {
        customization = null;
        owner = null;
        softwareVersion = null;
        id = null;
        metaServiceKey = null;
        simlockCustomized = null;
        trackLink = null;
        category = null;
        androidVersion = null;
        androidVersionUpdateType = null;
    }

    // Arguments are positional and many neighbours are Strings, so swapping owner and
    // softwareVersion, for example, still compiles; the subclass forwards its values in this same
    // order.
    public SoftwareDeviceServiceInfoRepresentation( String name,
                                                String productId,
                                                String productName,
                                                String modelId,
                                                String modelName,
                                                LogicType logicType,
                                                Link link,
                                                ReleaseState releaseState,
                                                CustomizationRepresentation customization,
                                                String owner,
                                                String softwareVersion,
                                                String id,
                                                String metaServiceKey,
                                                String simlockCustomized,
                                                Link trackLink,
                                                String category,
                                                Set<AntiRollbackCounterRepresentation> antiRollbackCounters,
                                                String androidVersion,
                                                AndroidVersionUpdateType androidVersionUpdateType) {
        // The parent receives only the product, model, logic type, link, release state and
        // anti-rollback arguments; antiRollbackCounters comes after category in this signature but
        // last in the parent call.
        super( name,
                productId,
                productName,
                modelId,
                modelName,
                logicType,
                link,
                releaseState,
                antiRollbackCounters);
        this.customization = customization;
        this.owner = owner;
        this.softwareVersion = softwareVersion;
        this.id = id;
        this.metaServiceKey = metaServiceKey;
        this.simlockCustomized = simlockCustomized;
        this.trackLink = trackLink;
        this.category = category;
        this.androidVersion = androidVersion;
        this.androidVersionUpdateType = androidVersionUpdateType;
    }

    // Returns the id element, which comes first in the XML element order.
    public String getId() {
        return id;
    }

    /**
     * Get Customization.
     *
     * @return customization.
     */
    public CustomizationRepresentation getCustomization() {
        return customization;
    }

    /**
     * Get version.
     *
     * @return version.
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Get meta service key.
     *
     * @return meta service key.
     */
    public String getMetaServiceKey() {
        return metaServiceKey;
    }

    /**
     * Get owner.
     *
     * @return owner.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Get track link.
     *
     * @return track link.
     */
    public Link getTrackLink() {
        return trackLink;
    }

    /**
     * Get android version.
     *
     * @return android version
     */
    public String getAndroidVersion() {
        return androidVersion;
    }

    /**
     * Returns android version update type.
     *
     * @return android version update type.
     */
    public AndroidVersionUpdateType getAndroidVersionUpdateType() {
        return androidVersionUpdateType;
    }

    /**
     * Get Simlock customized.
     *
     * @return simlock customized.
     */
    public String getSimlockCustomized() {
        return simlockCustomized;
    }

    @Override
    public int hashCode() {
        // Same ten fields as equals plus the parent's hash, so equal objects hash alike.
        return Objects.hash( super.hashCode(),
                customization,
                id,
                metaServiceKey,
                owner,
                simlockCustomized,
                softwareVersion,
                trackLink,
                category,
                androidVersion,
                androidVersionUpdateType);
    }

    @Override
    public boolean equals( Object pObj ) {
        // Exact class check, so an instance of this class never equals a
        // SoftwareDeviceServiceRepresentation, even when every shared field matches.
        if( !( pObj == null || ( getClass() != pObj.getClass() ) ) ) {
            SoftwareDeviceServiceInfoRepresentation vOther = (SoftwareDeviceServiceInfoRepresentation)pObj;
            // The parent comparison runs first; any own field that differs, including null against
            // non-null, makes the result false.
            return super.equals( pObj ) &&
                    Objects.equals( customization, vOther.customization ) &&
                    Objects.equals( id, vOther.id ) &&
                    Objects.equals( metaServiceKey, vOther.metaServiceKey ) &&
                    Objects.equals( owner, vOther.owner ) &&
                    Objects.equals( simlockCustomized, vOther.simlockCustomized ) &&
                    Objects.equals( softwareVersion, vOther.softwareVersion ) &&
                    Objects.equals( trackLink, vOther.trackLink ) &&
                    Objects.equals( category, vOther.category ) &&
                    Objects.equals( androidVersion, vOther.androidVersion) &&
                    Objects.equals( androidVersionUpdateType, vOther.androidVersionUpdateType);
        }
        return false;
    }
    // category has no javadoc but still counts in equality and hashing, and comes sixth in the XML
    // element order.
    public String getCategory() {
        return category;
    }
}
