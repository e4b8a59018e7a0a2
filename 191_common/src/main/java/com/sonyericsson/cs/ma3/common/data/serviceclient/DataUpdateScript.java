package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;
import java.util.Set;

/**
 * An update script (service) found for a device, with the identifiers of the revision it installs.
 */
public class DataUpdateScript implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The script. */
    private final DataScriptListInfo aDataScriptListInfo;

    /** The identifiers of the revision the script installs. */
    private final Set<DataIdentifier> aRevisionIdentifiers;

    /**
     * Creates an update script.
     *
     * @param pDataScriptListInfo the script
     * @param pRevisionIdentifiers the identifiers of the revision the script installs
     */
    public DataUpdateScript(DataScriptListInfo pDataScriptListInfo,
            Set<DataIdentifier> pRevisionIdentifiers) {
        aDataScriptListInfo = pDataScriptListInfo;
        aRevisionIdentifiers = pRevisionIdentifiers;
    }

    /**
     * @return the script
     */
    public DataScriptListInfo getDataScriptListInfo() {
        return aDataScriptListInfo;
    }

    /**
     * @return the identifiers of the revision the script installs
     */
    public Set<DataIdentifier> getRevisionIdentifiers() {
        return aRevisionIdentifiers;
    }
}
