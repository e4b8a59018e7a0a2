package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.Optional;

/**
 * Information returned by the dongle service upon executed
 * with intermediate or final results for a execution.
 */
public interface ExecutionInfo {

    /**
     * @return Type of service, Download or Execution
     * @see ServiceType
     */
    public Optional<ServiceType> getServiceType();

    /**
     * @return time of the information
     */
    public long getTime();

    /**
     * @return Message
     */
    public String getMessage();

    /**
     * @return Whether activation is needed, if unknown
     *           Optional is empty
     */
    public Optional<Boolean> isActivationNeeded();

    /**
     * @return Whether activation was performed, if unknown
     *           Optional is empty
     */
    public Optional<Boolean> activationWasPerformed();

    /**
     * @return is execution intermediate or final.
     * true mean intermediate,
     * false means final
     */
    public boolean isIntermediate();

}
