package com.velnenor.cs.ma.fc.localdb.extension.vo;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataConfigurationAttribute;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configuration of a Tess service as stored in the local database: the server id of the
 * configuration and its attributes by name, the file attributes among them.
 *
 */
public class ConfigurationVO {

    /** The server id of the configuration. */
    private long aId;

    /** The configuration attributes by name, file attributes included. */
    private Map<String, DataConfigurationAttribute> aAttributes = new LinkedHashMap<String, DataConfigurationAttribute>();

    /**
     * @return the server id of the configuration.
     */
    public long getId() {
        return aId;
    }

    /**
     * @param pId - the server id of the configuration.
     */
    public void setId(long pId) {
        aId = pId;
    }

    /**
     * Gets the attributes by name. The map itself is returned, not a copy, so a change to it
     * changes this configuration.
     *
     * @return the configuration attributes by name, file attributes included.
     */
    public Map<String, DataConfigurationAttribute> getAttributes() {
        return aAttributes;
    }

    /**
     * @param pAttributes - the configuration attributes by name, file attributes included.
     */
    public void setAttributes(Map<String, DataConfigurationAttribute> pAttributes) {
        aAttributes = pAttributes;
    }

    /**
     * Gets the files among the attributes: the attributes whose value is a {@link DataFileSynch}.
     *
     * @return a new map with the file of each file attribute, by attribute name.
     */
    public Map<String, DataFileSynch> getFileSynchAttributes() {
        Map<String, DataFileSynch> vFiles = new LinkedHashMap<String, DataFileSynch>();
        for (Map.Entry<String, DataConfigurationAttribute> vEntry : aAttributes.entrySet()) {
            Object vValue = vEntry.getValue().getAttributeValue();
            if (vValue instanceof DataFileSynch) {
                vFiles.put(vEntry.getKey(), (DataFileSynch) vValue);
            }
        }
        return vFiles;
    }
}
