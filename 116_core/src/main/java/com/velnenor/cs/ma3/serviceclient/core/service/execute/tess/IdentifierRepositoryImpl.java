/*
 * Answers device identification queries by reading named values from one identifier lookup, with
 * each getter mapped to a fixed key such as IMEI, TAC8 or AppSWVer. Most getters return the stored
 * string as is. The CID is parsed to an int, and the color is resolved through the Color type.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.velnenor.cs.ma.domain.device.Color;
import com.sonyericsson.cs.ma.tess.api.device.DRMKeys;
import com.sonyericsson.cs.ma.tess.api.device.IdentificationResult;
import com.velnenor.cs.ma3.serviceclient.core.service.IdentifierLookUp;

/**
 * {@link IdentificationResult} implementation.
 *
 */
public class IdentifierRepositoryImpl implements IdentificationResult {

    private final IdentifierLookUp aIdentifierLookUp;

    /**
     * Construct a IdentifierRepositoryImpl, which contains identification data.
     *
     * @param identifierLookUp
     *            Identification data.
     */
    public IdentifierRepositoryImpl(IdentifierLookUp identifierLookUp) {
        aIdentifierLookUp = identifierLookUp;
    }

    @Override
    public String getCDA() {
        return aIdentifierLookUp.getIdentiferValue("CDA");
    }

    @Override
    public String getCDF() {
        return aIdentifierLookUp.getIdentiferValue("CDFId");
    }

    @Override
    public int getCID() {
        // The stored value is parsed as a decimal integer and unboxed, so a missing or non-numeric
        // value throws NumberFormatException.
        return new Integer(aIdentifierLookUp.getIdentiferValue("CID"));
    }

    @Override
    public Color getColor() {
        return Color.getColor(aIdentifierLookUp.getIdentiferValue("Color"));
    }

    @Override
    public String getDRMKey(DRMKeys drmKey) {
        // The lookup key is whatever toString returns for the given constant.
        return aIdentifierLookUp.getIdentiferValue(drmKey.toString());
    }

    @Override
    public String getIMEI() {
        return aIdentifierLookUp.getIdentiferValue("IMEI");
    }

    @Override
    public String getMEID() {
        return aIdentifierLookUp.getIdentiferValue("MEID");
    }

    @Override
    public String getTAC8() {
        return aIdentifierLookUp.getIdentiferValue("TAC8");
    }

    @Override
    public String getApplicationSoftwareID() {
        return aIdentifierLookUp.getIdentiferValue("AppSWId");
    }

    @Override
    public String getApplicationSoftwareRev() {
        return aIdentifierLookUp.getIdentiferValue("AppSWVer");
    }

    @Override
    public String getBoot() {
        return aIdentifierLookUp.getIdentiferValue("BootSWVer");
    }

    @Override
    public String getIdentifier(String identifier) {
        // Passes any caller-supplied name straight through, for identifiers that have no dedicated
        // getter.
        return aIdentifierLookUp.getIdentiferValue(identifier);
    }

}
