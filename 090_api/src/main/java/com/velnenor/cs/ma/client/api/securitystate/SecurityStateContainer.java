package com.velnenor.cs.ma.client.api.securitystate;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.StorageVersion;
import com.velnenor.cs.ma.domain.security.SecurityState;

import java.util.List;
import java.util.Optional;

/**
 * The SecurityStateContainer defines the contract for a security state and information such as which SecurityStateType
 * it is regarding, the synchronization date, and the time when this state has been modified.
 */
public interface SecurityStateContainer {

   StorageVersion getStorageVersion();

   String getLastModified();

   Optional<SecurityStateType> getSecurityStateType(String pName);

   /**
    * Replaces the stored states with the given list; implementations decide whether the list is
    * copied.
    */
   void setSecurityStates(List<SecurityState> pSecurityStateList);

   long getSynchronizationDate();

   /**
    * Takes a boxed Long while the getter returns a primitive long, so callers should not pass
    * null.
    */
   void setSynchronizationDate(Long pSynchronizationDate);

   /**
    * Validity and emptiness are separate checks; a container can be non-empty yet invalid.
    */
   boolean isValid();

   boolean isEmpty();
}
