package com.sonyericsson.cs.ma3.common.data.ng.us;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;

import java.io.Serializable;
import java.util.Set;

/**
 * A script found by a search for (update) services: the script, the identifiers a device must have
 * for it, and the identifiers of the revision it installs.
 */
public class ScriptSearchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The script. */
    private final DataScriptListInfo aDataScriptListInfo;

    /** The identifiers a device must have for the script. */
    private final Set<DataIdentifier> aRequiredIdentifiers;

    /** The identifiers of the revision the script installs. */
    private final Set<DataIdentifier> aRevisionIdentifiers;

    /**
     * Creates the search information of a script.
     *
     * @param pDataScriptListInfo the script
     * @param pRequiredIdentifiers the identifiers a device must have for the script
     * @param pRevisionIdentifiers the identifiers of the revision the script installs
     */
    public ScriptSearchInfo(DataScriptListInfo pDataScriptListInfo,
            Set<DataIdentifier> pRequiredIdentifiers, Set<DataIdentifier> pRevisionIdentifiers) {
        aDataScriptListInfo = pDataScriptListInfo;
        aRequiredIdentifiers = pRequiredIdentifiers;
        aRevisionIdentifiers = pRevisionIdentifiers;
    }

    /**
     * @return the script
     */
    public DataScriptListInfo getDataScriptListInfo() {
        return aDataScriptListInfo;
    }

    /**
     * @return the identifiers a device must have for the script
     */
    public Set<DataIdentifier> getRequiredIdentifiers() {
        return aRequiredIdentifiers;
    }

    /**
     * @return the identifiers of the revision the script installs
     */
    public Set<DataIdentifier> getRevisionIdentifiers() {
        return aRevisionIdentifiers;
    }
}
