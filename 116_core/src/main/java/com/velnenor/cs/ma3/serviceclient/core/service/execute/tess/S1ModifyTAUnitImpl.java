/*
 * Renumbers trim area units as they pass through. A unit numbered 2010 is replaced by a new unit
 * numbered 2020 that carries the same data, and every other unit is returned unchanged.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAUnit;

import java.util.HashMap;

/**
 * {@link ModifyTAUnit} implementation for S1. This class changes unit 2010 to 2020.
 *
 */
public class S1ModifyTAUnitImpl implements ModifyTAUnit {

    private static final long TA_UNIT_SIMLOCK = 2010L;
    private static final long TA_UNIT_LOOSE_TEMP = 2020L;
    private final HashMap<Long, Long> aUnitNumberMap = new HashMap<Long, Long>();

    {
        aUnitNumberMap.put(TA_UNIT_SIMLOCK, TA_UNIT_LOOSE_TEMP);
    }

    @Override
    public TAUnit modify(TAUnit unit) {
        // Unmatched units come back as the same instance, not a copy.
        if (aUnitNumberMap.containsKey(unit.getUnitNumber())) {
            long newUnitNumber = aUnitNumberMap.get(unit.getUnitNumber());
            return new TAUnit(newUnitNumber, unit.getUnitData());
        } else {
            return unit;
        }
    }
}
