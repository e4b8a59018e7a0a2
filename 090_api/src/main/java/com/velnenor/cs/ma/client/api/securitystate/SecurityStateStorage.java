package com.velnenor.cs.ma.client.api.securitystate;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import java.io.IOException;
import java.util.Optional;

/**
 * The security state contains data that defines
 * which security state the device currently is in.
 * This state information must be persisted on the device during application restarts - the security state required
 * to be available in the command processing to verify signatures etc. The state must be saved on the device.
 */
public interface SecurityStateStorage {

   /**
    * The name of the security state file.
    */
   String SECURITY_STATE_FILE_NAME = "secstate.json";

   /**
    * Reads the persisted state from SECURITY_STATE_FILE_NAME so it survives application restarts;
    * failures surface as IOException.
    */
   void load() throws IOException;

   /**
    * Writes the current state to disk; call after set() or clear() if the change must outlive a
    * restart.
    */
   void save() throws IOException;

   /**
    * Updates the security state manager with a new security state
    * @param pSecurityStateContainer Updated security state.
    */
   void set(SecurityStateContainer pSecurityStateContainer);

   /**
    * Clears the currently stored security state as if it has never been set.
    */
   void clear();

   /**
    * Shutdown of any resource held by this manager.
    * @throws IOException
    */
   void shutdown() throws IOException;

   /**
    * @return The current security state container.
    */
   SecurityStateContainer getSecurityStateContainer();

   /**
    * A convenience method to check if the security state container has been initialized at all.
    * @return True if the storage has not been initialized, otherwise false.
    */
   boolean isEmpty();

   /**
    * Searches through the security state stored if present and returns the state type if found.
    *
    * @param pKeyValuePairs Key-value pairs belonging to a device.
    *
    * @return The security state type, if a state matched the key-value pairs, otherwise Optional.empty().
    */
   Optional<SecurityStateType> getSecurityStateType(String pKeyValuePairs);
}
