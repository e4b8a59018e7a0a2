package com.velnenor.cs.ma.client.api.securitystate;

import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * The SecurityStateTypeService allows services to get the corresponding security
 * state type when matching against a stored security state.
 */
public interface SecurityStateTypeService {

   /**
    * This will be translated by a corresponding service module into
    * a stored SecurityState.
    *
    * @param pKeyValuePairs A set of key/value pairs.
    * @return The security state if found, otherwise Optional.empty()
    */
   Optional<SecurityStateType> findSecurityStateType(Collection<KeyValuePair> pKeyValuePairs);

   /***
    * This will be translated by a corresponding service module into
    * a stored SecurityState.
    *
    * @param pIdentifiers One or more identifiers defining the current state.
    * @return The security state if found, otherwise Optional.empty()
    */
   Optional<SecurityStateType> findSecurityStateType(List<Identifier> pIdentifiers);
}
