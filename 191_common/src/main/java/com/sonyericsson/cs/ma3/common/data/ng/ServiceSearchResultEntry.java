package com.sonyericsson.cs.ma3.common.data.ng;

import com.sonyericsson.cs.ma3.common.data.ng.us.ScriptSearchInfoList;

import java.io.Serializable;
import java.util.Map;

/**
 * An entry of the result of a search for services: the scripts found, and the content of each of
 * their services by script id.
 */
public class ServiceSearchResultEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The scripts found. */
    private final ScriptSearchInfoList aScriptSearchInfoList;

    /** The content of the services by server id of the script. */
    private final Map<Long, ServiceContent> aServiceContents;

    /**
     * Creates an entry.
     *
     * @param pScriptSearchInfoList the scripts found
     * @param pServiceContents the content of the services by server id of the script
     */
    public ServiceSearchResultEntry(ScriptSearchInfoList pScriptSearchInfoList,
            Map<Long, ServiceContent> pServiceContents) {
        aScriptSearchInfoList = pScriptSearchInfoList;
        aServiceContents = pServiceContents;
    }

    /**
     * @return the scripts found
     */
    public ScriptSearchInfoList getScriptSearchInfoList() {
        return aScriptSearchInfoList;
    }

    /**
     * Gets the content of the service of a script.
     *
     * @param pScriptId the server id of the script
     * @return the content, <code>null</code> if the entry has none for the script
     */
    public ServiceContent getServiceContent(long pScriptId) {
        return aServiceContents.get(pScriptId);
    }
}
