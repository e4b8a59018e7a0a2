/*
 * Lists the actions a SECS request can serve, each pairing a fixed name string with the LogicType
 * it maps to.
 */
package com.velnenor.cs.ess.dist.representation.secs;

import com.velnenor.cs.ess.shared.service.LogicType;

/**
 * Defines known user purposes.
 */
public enum SecsAction {

    /**
     * The mapping is not one-to-one: MLR and MLR_OETS both use MULTIPLE_LOCK_RESET, and RLOCK and
     * TPU both use THEFT_PROTECTION_UNLOCK, so getLogicType cannot tell those pairs apart.
     */
    SIMLOCK("SIMLOCK", LogicType.ACTIVATION), RLOCK("RLOCK", LogicType.THEFT_PROTECTION_UNLOCK),
    MLR("MLR",LogicType.MULTIPLE_LOCK_RESET), MLR_OETS("MLR_OETS",LogicType.MULTIPLE_LOCK_RESET),
    TPU("TPU",LogicType.THEFT_PROTECTION_UNLOCK);

    private String name;
    private LogicType logicType;

    SecsAction (String name, LogicType logictype) {
        this.name = name;
        this.logicType = logictype;
    }
    public String getName() {
        return this.name;
    }
    public LogicType getLogicType() {
        return this.logicType;
    }
    /**
     * Delegates to the mapped LogicType, so constants that share a LogicType also share this text.
     */
    public String getDisplayName() {
        return this.logicType.getDisplayName();
    }

}
