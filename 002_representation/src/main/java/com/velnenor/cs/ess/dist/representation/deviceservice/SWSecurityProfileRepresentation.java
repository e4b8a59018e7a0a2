package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.updateplatform.SWSecurityProfile;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatform;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatforms;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The REST counterpart of the SW Security Profile class.
 */
@XmlType(name="sw-security-profile")
public class SWSecurityProfileRepresentation {

    /**
     * Left null when JAXB builds the object through the no-argument constructor until the setter
     * runs.
     */
    private String key;
    private String updatePlatformKey;

    /**
     * Package-private, for JAXB use only.
     */
    SWSecurityProfileRepresentation() {

    }

    /**
     * @param key the key value.
     * @param updatePlatformKey the key value for an {@link UpdatePlatform}.
     */
    public SWSecurityProfileRepresentation(KeyString key, KeyString updatePlatformKey) {
        // Only the raw strings are stored, so the object can be written out as plain XML
        // attributes. Both arguments must be non-null.
        this.key = key.getValue();
        this.updatePlatformKey = updatePlatformKey.getValue();
    }

    @XmlAttribute(name = "key")
    public String getKey() {
        return key;
    }

    void setKey(String key) {
        this.key = key;
    }

    @XmlAttribute(name = "update-platform-key")
    public String getUpdatePlatformKey() {
        return updatePlatformKey;
    }

    void setUpdatePlatformKey(String updatePlatformKey) {
        this.updatePlatformKey = updatePlatformKey;
    }

    /**
     * Looks up the SW security profile through its update platform.
     *
     * @return the SW security profile.
     */
    public SWSecurityProfile get() {
        // Resolves the profile in two steps, first the update platform by its key and then the
        // profile by its own key within that platform, so both keys must be set. Whether a missing
        // key yields null is not handled here.
        UpdatePlatform updatePlatform = UpdatePlatforms.getInstance().findByKey(new KeyString(updatePlatformKey));
        return updatePlatform.getSWSecurityProfileByKey(new KeyString(key));
    }

}
