/*
 * Presents device identification values by reading fixed identifier keys from the lookup given at
 * construction. Each getter queries the lookup anew, so nothing is cached here.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma3.serviceclient.core.service.IdentifierLookUp;

import java.util.Optional;

public class IdentifierRepositoryImpl implements IdentificationResult {
    private final IdentifierLookUp aIdentifierLookUp;

    public IdentifierRepositoryImpl(IdentifierLookUp aIdentifierLookUp1) {
        aIdentifierLookUp = aIdentifierLookUp1;
    }

    public Color getColor() {
        return Color.getColor(aIdentifierLookUp.getIdentiferValue("Color"));
    }

    public String getIMEI() {
        return aIdentifierLookUp.getIdentiferValue("IMEI");
    }

    public String getBoot() {
        return aIdentifierLookUp.getIdentiferValue("BootSWVer");
    }

    public String getIdentifier(String aKey) {
        return aIdentifierLookUp.getIdentiferValue(aKey);
    }

    /**
     * The stored string is resolved with getByKey, and a null result from it becomes an empty
     * Optional rather than an error.
     */
    public Optional<SecurityStateType> getSecurityStateType() {
        return Optional.ofNullable(SecurityStateType.getByKey(aIdentifierLookUp.getIdentiferValue("SecurityStateType")));
    }

    /**
     * Empty when the lookup returns null for XflVer, whereas getIMEI and getBoot return whatever
     * the lookup gives.
     */
    public Optional<String> getXflVer() {
        String value = aIdentifierLookUp.getIdentiferValue("XflVer");
        return Optional.ofNullable(value);
    }
}
