package com.sonyericsson.cs.ma3.common.data.serviceclient;

import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;

import java.io.Serializable;

/**
 * An identifier read from a device during a service execution, reported with the statistics
 * together with the phase of the update it was read in.
 */
public class TrackingIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The category of the identifier. */
    private final String aCategory;

    /** The value of the identifier. */
    private final String aValue;

    /** The phase of the update the identifier was read in. */
    private final DeviceUpdateContext aContext;

    /**
     * Creates a tracking identifier.
     *
     * @param pCategory the category of the identifier
     * @param pValue the value of the identifier
     * @param pContext the phase of the update the identifier was read in
     */
    public TrackingIdentifier(String pCategory, String pValue, DeviceUpdateContext pContext) {
        aCategory = pCategory;
        aValue = pValue;
        aContext = pContext;
    }

    /**
     * @return the category of the identifier
     */
    public String getCategory() {
        return aCategory;
    }

    /**
     * @return the value of the identifier
     */
    public String getValue() {
        return aValue;
    }

    /**
     * @return the phase of the update the identifier was read in
     */
    public DeviceUpdateContext getContext() {
        return aContext;
    }
}
