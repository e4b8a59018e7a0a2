package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.updateplatform.SWSecurityState;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatform;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatforms;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Representation of a SW Security version description.
 * 
 */
@XmlType(name = "sw-security-state")
public class SWSecurityStateRepresentation
{

    /**
     * Only the plain key strings are stored, and get() turns them back into KeyString lookups each
     * time it is called.
     */
    private String aKey;
    private String aUpdatePlatformKey;

    /**
     * Default constructor needed by the JAXB implementation.
     */
    SWSecurityStateRepresentation()
    {
        // Nothing to do.
    }

    /**
     * Creates a new instance using the given key reference to a SW Security
     * version description.
     * 
     * @param pKey
     *            The key of the referred SW Security version description.
     * @param pUpdatePlatformKey
     *            The key of the update platform defining this SW security
     *            state.
     */
    public SWSecurityStateRepresentation(KeyString pKey, KeyString pUpdatePlatformKey)
    {
        // Both keys must be non-null, because getValue is called on each of them here.
        aKey = pKey.getValue();
        aUpdatePlatformKey = pUpdatePlatformKey.getValue();
    }

    /**
     * Returns the key referencing a SW Security state.
     */
    @XmlAttribute(name = "key")
    public String getKey()
    {
        return aKey;
    }

    /**
     * Sets the key referencing a SW Security state.
     * 
     * @param pKey
     *            The key of the referred SW Security version instance.
     */
    void setKey(String pKey)
    {
        aKey = pKey;
    }

    /**
     * Returns the key for the update platform which this SW security state is
     * associated with.
     * 
     * @return The key referencing an update platform defining this SW security
     *         state.
     */
    @XmlAttribute(name = "update-platform-key")
    public String getUpdatePlatformKey()
    {
        return aUpdatePlatformKey;
    }

    /**
     * Sets the key for the related update platform.
     * 
     * @param pUpdatePlatformKey
     *            The key referencing an update platform defining this SW
     *            security state.
     */
    void setUpdatePlatformKey(String pUpdatePlatformKey)
    {
        aUpdatePlatformKey = pUpdatePlatformKey;
    }

    /**
     * Returns the SW Security state described by this representation.
     */
    public SWSecurityState get()
    {
        // The lookup runs on every call and nothing is cached. The platform key must name a known
        // update platform, or the next line dereferences whatever findByKey returns for an unknown
        // key.
        UpdatePlatform vUpdatePlatform = UpdatePlatforms.getInstance().findByKey(new KeyString(aUpdatePlatformKey));
        // Both keys come from this object's own state, so a representation read from XML resolves
        // only if its attributes match existing platform and state keys.
        return vUpdatePlatform.getSWSecurityStateByKey(new KeyString(aKey));
    }
}
