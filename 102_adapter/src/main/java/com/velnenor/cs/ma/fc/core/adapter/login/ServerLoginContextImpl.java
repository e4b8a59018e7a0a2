/*
 * Credential login against the server: the user name and password objects are unwrapped to strings
 * for the inherited login service, and the context is marked logged in only once that login
 * returns. Password expiration is forwarded unchanged from the same service.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.ServerLoginContext;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;

import java.util.Optional;

/**
 * The implementation of the ServerLoginContext interface
 */
public class ServerLoginContextImpl extends AbstractLoginContext implements ServerLoginContext {

  /**
   * {@inheritDoc}
   */
  @Override
  public void login(final UserName pUser, final Password pPassword) throws LoginFailedException {
    aLoginService.login(pUser.getName(), pPassword.getPassword());
    setLoggedIn(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<PasswordExpiration> getPasswordExpiration() {
    return aLoginService.getPasswordExpiration();
  }
}
