/*
 * Supplies fixed identification answers for testing service logic without a device: null IMEI and
 * boot, red color, a commercial security state, no xfl version, and "true" for any identifier key.
 */
package com.velnenor.cs.ma.domain.identifier;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.device.Color;

import java.util.Optional;

/**
 * Returns some identification result for testing service logic.
 *
 *
 */
public class ServiceLogicTestIdentificationResult implements IdentificationResult
{
    @Override
    public String getIMEI()
    {
        return null;
    }

    @Override
    public Color getColor()
    {
        return Color.RED;
    }

    @Override
    public String getBoot()
    {
        return null;
    }

    @Override
    public String getIdentifier(final String pIdentifierKey)
    {
        // The key is ignored, so the inherited getMEID also returns "true".
        return "true";
    }

    @Override
    public Optional<SecurityStateType> getSecurityStateType()
    {
        return Optional.of(SecurityStateType.COMMERCIAL);
    }

    @Override
    public Optional<String> getXflVer()
    {
        return Optional.empty();
    }
}
