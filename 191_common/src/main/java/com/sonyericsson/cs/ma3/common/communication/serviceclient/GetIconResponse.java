package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;

/**
 * Response to a {@link GetIconRequest}.
 */
public class GetIconResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The icon, <code>null</code> if not found. */
    private final DataIcon aIconData;

    /**
     * Creates the response.
     *
     * @param pIconData the icon, <code>null</code> if not found
     */
    public GetIconResponse(DataIcon pIconData) {
        aIconData = pIconData;
    }

    /**
     * Gets the icon, <code>null</code> if not found.
     *
     * @return the icon, <code>null</code> if not found
     */
    public DataIcon getIconData() {
        return aIconData;
    }
}
