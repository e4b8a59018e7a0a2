package com.velnenor.cs.ma3.client.emma.ui.servicelist.configure;

import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IMemento;

/**
 * Contains overridden configuration for a service.
 */
class OverrideConfigEntry {
    
    /**
     * This is the element name each entry is saved under inside the history memento.
     */
    static final String ELEMENT_NAME = "configuration";
    private static final String ID = "id";
    private static final String LAST_USED = "lastUsed";
    private static final String ATTRIBUTE = "attribute";
    private static final String FILE = "file";
    private static final String NAME = "name";

    private final ServiceId aServiceId;
    private final long aLastUsed;
    private final Map<String, File> aAttribOverrideMap;

    /**
     * Create a configuration entry.
     * @param pServiceId id of the service configured.
     * @param pLastUsed time when the service was last applied.
     * @param pAttribOverrideMap map containing the override file for each named attribute.
     */
    OverrideConfigEntry(final ServiceId pServiceId, final long pLastUsed, final Map<String, File> pAttribOverrideMap) {
        aServiceId = pServiceId;
        aLastUsed = pLastUsed;
        // This is an unmodifiable view of the caller's map, so later changes by the caller would
        // still show through it.
        aAttribOverrideMap = Collections.unmodifiableMap(pAttribOverrideMap);
    }

    /**
     * Load an entry from a memento.
     * @param pMemento the memento to load from.
     * @return configuration entry, or null if the service id could not be parsed.
     * @throws NullPointerException when the element is missing for an attribute.
     * @throws NumberFormatException when a numeric value is not a number.
     */
    static OverrideConfigEntry load(final IMemento pMemento) throws NullPointerException, NumberFormatException {
        Map<String, File> vAttribMap = new HashMap<>();
        // An unparseable id gives null, which the history skips. A missing lastUsed makes
        // parseLong throw instead.
        ServiceId vId = ServiceIdFactory.parse(pMemento.getString(ID));
        if (vId == null) {
            return null;
        }
        long vLastUsed = Long.parseLong(pMemento.getString(LAST_USED));
        IMemento[] vAttribMementos = pMemento.getChildren(ATTRIBUTE);
        for (IMemento vAttribMemento : vAttribMementos) {
            String vName = vAttribMemento.getString(NAME);
            String vFileStr = vAttribMemento.getString(FILE);
            // A child without a name or file makes this either store a null key or throw
            // NullPointerException, depending on which is missing.
            vAttribMap.put(vName, new File(vFileStr));
        }
        return new OverrideConfigEntry(vId, vLastUsed, vAttribMap);
    }
    
    /**
     * Add this entry to the supplied memento.
     * @param pConfigMemento config memento to save this into.
     */
    void save(final IMemento pConfigMemento) {
        pConfigMemento.putString(ID, aServiceId.getAsString());
        pConfigMemento.putString(LAST_USED, Long.toString(aLastUsed));
        // Remember the file for each attribute.
        Set<String> vAttributeNameSet = aAttribOverrideMap.keySet();
        for (String vName : vAttributeNameSet) {
            File vFile = aAttribOverrideMap.get(vName);
            // Paths are stored as absolute paths, so reloading does not depend on the working
            // directory.
            String vFilePath = vFile.getAbsolutePath();
            IMemento vAttribMemento = pConfigMemento.createChild(ATTRIBUTE);
            vAttribMemento.putString(NAME, vName);
            vAttribMemento.putString(FILE, vFilePath);
        }
    }

    /**
     * Get the service id for this configuration.
     */
    ServiceId getServiceId() {
        return aServiceId;
    }

    /**
     * Get the time when the configuration was last used.
     */
    long getLastUsed() {
        return aLastUsed;
    }

    File getOverrideFile(final String pAttributeName) {
        // This returns null when the attribute has no override.
        return aAttribOverrideMap.get(pAttributeName);
    }

    public boolean isEmpty() {
        return aAttribOverrideMap.isEmpty();
    }

    @Override
    public String toString() {
        return "OverrideConfigEntry [aScriptId=" + aServiceId
            + ", aLastUsed=" + aLastUsed + ", aAttribOverrideMap=" + aAttribOverrideMap + "]";
    }
}
