package com.velnenor.cs.ma.domain.ta;

/**
 * Default {@link ModifyTAUnit} implementation. Units are written as the TA file holds them.
 *
 */
public class ModifyTAUnitImpl implements ModifyTAUnit {

    @Override
    public TAUnit modify(TAUnit pUnit) {
        // No unit is changed, so the same instance is returned.
        return pUnit;
    }
}
