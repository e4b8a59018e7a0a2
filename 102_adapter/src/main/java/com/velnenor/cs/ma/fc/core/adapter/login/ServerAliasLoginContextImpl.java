/*
 * Logs in with a user alias through the inherited login service and exposes the server's access
 * info. login returns whatever access path the alias login yields and marks the context logged in.
 * getAccessInfo asks the CommunicationManager found through OSGi and wraps the answer in an
 * Optional.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.ServerAliasLoginContext;
import com.velnenor.cs.ma.fc.core.login.UserAliasId;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;

import java.io.IOException;
import java.util.Optional;

/**
 * Login context for logging in to the server with a user alias.
 */
public class ServerAliasLoginContextImpl extends AbstractLoginContext implements ServerAliasLoginContext {

  private final OSGiServiceLookUp aLookUpUtil = new OSGiServiceLookUpUtil(getClass());

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  @Override
  public String login(final UserAliasId pUserAlias) throws LoginFailedException {
    final String vAccessPath = aLoginService.aliasLogin(pUserAlias);
    // Reached only when aliasLogin returns. A LoginFailedException leaves the logged-in flag
    // untouched and propagates to the caller.
    setLoggedIn(true);
    return vAccessPath;
  }


  @Override
  public Optional<AccessInfo> getAccessInfo() {
    final CommunicationManager vCommunicationManager = getCommunicationManager();
    try {
      final AccessInfo vAccessInfo = vCommunicationManager.getAccessInfo();
      aLogger.info(String.format("Accessinfo:%s", vAccessInfo));
      // ofNullable turns a null access info into an empty Optional, the same result as the
      // IOException or ESSException path. Callers can tell the two apart only through the log.
      return Optional.ofNullable(vAccessInfo);
    }
    catch (IOException | ESSException pEx) {
      aLogger.error(CoreAdapterErrorCodes.EC_B5_078, "Failed to get Access Info", pEx);
      return Optional.empty();
    }
  }

  private CommunicationManager getCommunicationManager() {
    return aLookUpUtil.getService(CommunicationManager.class);
  }

}
