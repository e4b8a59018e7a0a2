/*
 * Offline login: passes the raw name and password strings to the inherited login service's offline
 * login and marks the context logged in only when that call returns without LoginFailedException.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.velnenor.cs.ma.fc.core.login.LocalLoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;

/**
 * Implementation of a local login, where the user will stay offline.
 */
public class LocalLoginContextImpl extends AbstractLoginContext implements LocalLoginContext {

  @Override
  public void login(final UserName pUserName, final Password pPassword) throws LoginFailedException {
    aLoginService.offlineLogin(pUserName.getName(), pPassword.getPassword());
    setLoggedIn(true);
  }

}
