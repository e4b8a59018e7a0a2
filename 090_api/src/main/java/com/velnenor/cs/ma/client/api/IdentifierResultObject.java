/*
 * Pairs a list of identifiers with a status describing how the operation that produced them ended.
 */
package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.util.List;

public class IdentifierResultObject
{
    public enum ResultStatus
    {
        OK,
        CANCELLED,
        RECALCULATE,
        NOT_DEFINED;
        
        /**
         * The recalculate flag takes precedence, so (true, false, true) gives RECALCULATE;
         * whenever neither recalculate nor ok is set, the result is CANCELLED.
         */
        public static ResultStatus getResultStatus(boolean isOk, boolean isCancelled, boolean isRecalculate)
        {
            if (isRecalculate)
            {
                return RECALCULATE;
            } else if (isOk)
            {
                return OK;
            }
            return CANCELLED;
        }
    }

    private final List<Identifier> identifiers;
    private final ResultStatus resultStatus;
    
    public IdentifierResultObject(List<Identifier> identifiers, ResultStatus resultStatus)
    {
        this.identifiers = identifiers;
        this.resultStatus = resultStatus;
    }
    
    /**
     * Returns the same list reference passed to the constructor.
     */
    public List<Identifier> getModifiedIdentifiers()
    {
        return identifiers;
    }
    
    public ResultStatus getResultStatus()
    {
        return resultStatus;
    }
}
