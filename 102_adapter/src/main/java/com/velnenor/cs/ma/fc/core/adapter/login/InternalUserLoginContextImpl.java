/*
 * Provides the internal-user login. It reports whether the server's access info marks this client
 * as internal. On login it flags the session as internal, does an alias login with the fixed
 * INTERNAL alias, marks the context logged in and stores the OS user name as a session attribute.
 * The CommunicationManager is looked up through OSGi on every call instead of being kept.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.login.InternalUserLoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.UserAliasId;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of InternalUserLoginContext
 */
public class InternalUserLoginContextImpl extends AbstractLoginContext implements InternalUserLoginContext {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  /**
   * Used both as the alias name for the alias login and as the value loginInternalUser returns.
   */
  private static final String INTERNAL_USER_NAME = "Internal";

  private final OSGiServiceLookUp aLookUpUtil = new OSGiServiceLookUpUtil(getClass());

  /**
   * Check whether the client has internal access
   *
   * @return the result of check
   */
  private boolean isInternal() {
    final CommunicationManager vCommunicationManager = getCommunicationManager();
    try {
      final AccessInfo vAccessInfo = vCommunicationManager.getAccessInfo();
      aLogger.info(String.format("The client has access to run in the following %s", vAccessInfo));
      return vAccessInfo.isInternal();
    }
    catch (ESSException | IOException pEx) {
      // Only ESSException and IOException are caught and logged, and they fall through to false,
      // so a failed access-info request reads as not internal.
      aLogger.error(CoreAdapterErrorCodes.EC_B5_078, "Failed to get Access Info", pEx);
    }
    return false;
  }

  private CommunicationManager getCommunicationManager() {
    return aLookUpUtil.getService(CommunicationManager.class);
  }

  @Override
  public boolean isInternalUserLoginAvailable() {
    return isInternal();
  }

  @Override
  public String loginInternalUser() throws LoginFailedException {
    // The session is flagged internal before the alias login, so the flag stays if aliasLogin
    // throws LoginFailedException, while setLoggedIn and the statistics step are skipped.
    SessionProperties.getInstance().setInternalUser();
    aLoginService.aliasLogin(new UserAliasId(INTERNAL_USER_NAME, UserAliasId.UserAliasType.INTERNAL));
    setLoggedIn(true);
    saveSessionStatisticData();
    return INTERNAL_USER_NAME;
  }

  private void saveSessionStatisticData() {

    // Records the OS account that runs the JVM, not the internal alias.
    final String vUserName = System.getProperty("user.name");

    final SessionProperties vSessionProps = SessionProperties.getInstance();
    // Existing attributes are extended so earlier entries are kept, and a null map starts empty.
    // The SEMC_ID entry replaces any previous value before the map is written back.
    Map<String, String> vClientSpecificParams = vSessionProps.getSessionAttributes();
    if (vClientSpecificParams == null) {
      vClientSpecificParams = new HashMap<>();
    }

    vClientSpecificParams.put("SEMC_ID", vUserName);

    vSessionProps.setSessionAttributes(vClientSpecificParams);
  }
}
