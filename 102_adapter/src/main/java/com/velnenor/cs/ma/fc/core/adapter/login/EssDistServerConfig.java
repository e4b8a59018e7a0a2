package com.velnenor.cs.ma.fc.core.adapter.login;

import com.google.common.base.Throwables;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.login.CredentialExpiredException;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.UserAliasId;
import com.velnenor.cs.ma.fc.core.login.UserAliasId.UserAliasType;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ESSFacadeProvider;
import com.velnenor.swup.ecs.communication.api.UserAuthorities;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;

import java.io.IOException;

/**
 * Establishes server connection and login according to the UserAliasId.
 */
public class EssDistServerConfig {

  /**
   * Maps each alias type to its access path. RC and UE commercial aliases share the public path;
   * any type without an entry falls back to the public path in getAccessPath.
   */
  private enum PrivateEssUserAlias {
    PRIVATE_INTERNAL(
        UserAliasType.INTERNAL,
        INTERNAL_ACCESS_PATH),
    PRIVATE_DEVELOPER_WORLD(
        UserAliasType.DEVELOPER_WORLD,
        DEVELOPER_WORLD_ACCESS_PATH),
    PRIVATE_RC_ANONYMOUS(
        UserAliasType.RC_COMMERCIAL,
        PUBLIC_ACCESS_PATH),
    PRIVATE_UE_ANONYMOUS(
        UserAliasType.UE_COMMERCIAL,
        PUBLIC_ACCESS_PATH);

    private final UserAliasType aUserType;
    private final String aAccessPath;

    /**
     * Constructor.
     *
     * @param pEssUserAlias
     *          the user alias type
     * @param pAccessPath
     *          the access path
     */
    PrivateEssUserAlias(final UserAliasType pEssUserAlias, final String pAccessPath) {
      aUserType = pEssUserAlias;
      aAccessPath = pAccessPath;
    }

    /**
     * Get private ess user alias
     *
     * @param pEssUserAlias
     *          the ESS user alias
     * @return the private user alias
     */
    private static PrivateEssUserAlias getPrivateEssUserAlias(final UserAliasType pEssUserAlias) {
      // Linear search over the constants. The first entry whose type matches wins, so each
      // UserAliasType should appear at most once.
      for (final PrivateEssUserAlias vPrivateEssUserAlias : PrivateEssUserAlias.values()) {
        if (vPrivateEssUserAlias.aUserType == pEssUserAlias) {
          return vPrivateEssUserAlias;
        }
      }
      // Returned for a null type or one without a constant. Callers must handle null.
      return null;
    }
  }

  private static final LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * Get access path
   *
   * @param pEssUserAlias
   *          the ESS user alias
   * @return the access path for the user alias
   */
  public static String getAccessPath(final UserAliasType pEssUserAlias) {
    final PrivateEssUserAlias vPrivateEssUserAlias = PrivateEssUserAlias.getPrivateEssUserAlias(pEssUserAlias);
    // Unmapped or null alias types get PUBLIC_ACCESS_PATH rather than an error, so an unknown
    // alias is quietly served the public path.
    return vPrivateEssUserAlias != null ? vPrivateEssUserAlias.aAccessPath : PUBLIC_ACCESS_PATH;
  }

  private final OSGiServiceLookUp aLookUpUtil = new OSGiServiceLookUpUtil(EssDistServerConfig.class);

  public static final String INTERNAL_ACCESS_PATH = "/internal";
  public static final String DEVELOPER_WORLD_ACCESS_PATH = "/developer-world";
  public static final String STANDARD_ACCESS_PATH = "/restricted";
  public static final String PUBLIC_ACCESS_PATH = "/public";
  public static final String NONCOMM_ACCESS_PATH = "/noncom";

  /**
   * Login anonymously to the ESS server.
   *
   * @param pUserAliasId
   *          The alias for ones that does have access to the ESS server without credentials.
   * @param pAccessPath
   *          the access path
   *
   * @throws IOException
   *           throw if it is not possible to configure and login to the ESS server.
   *
   * @throws LoginFailedException
   *           throw if it is not possible to connect and login.
   */
  public void loginAnonymously(final UserAliasId pUserAliasId, final String pAccessPath)
      throws IOException, LoginFailedException {
    new AbstractEssLogin(){
      // Resolved once when the anonymous login object is created. A null here means the session
      // permissions are never stored for this alias.
      private PrivateEssUserAlias aPrivateEssUserAlias = PrivateEssUserAlias.getPrivateEssUserAlias(pUserAliasId
          .getUserAliasType());

      @Override
      protected String getAccessPath() {
        return pAccessPath;
      }

      @Override
      protected String getUserName() {
        return null;
      }

      @Override
      protected String getPassword() {
        return null;
      }

      @Override
      protected boolean getUseAuthentication() {
        return false;
      }

      @Override
      protected void setUserAuthorities(final UserAuthorities pUserAuthorities) {
        // Authorities are written to the session only for alias types known to
        // PrivateEssUserAlias. For others, the permissions the session already holds stay as they
        // are.
        if (aPrivateEssUserAlias != null) {
          SessionProperties.getInstance().setUserPermissions(pUserAuthorities);
        }
      }
    }.login();
  }

  /**
   * Login to the server user credentials.
   *
   * @param pUserName
   *          the ESS user name
   * @param pPassword
   *          the ESS password
   * @param pAccessPath
   *          the access path
   *
   * @throws IOException
   *           throw if it is not possible to configure and login to the ESS server.
   *
   * @throws LoginFailedException
   *           throw if it is not possible to connect and login.
   */
  public void login(final String pUserName, final String pPassword, final String pAccessPath)
      throws IOException, LoginFailedException {
    new AbstractEssLogin(){
      @Override
      protected String getAccessPath() {
        return pAccessPath;
      }

      @Override
      protected String getUserName() {
        return pUserName;
      }

      @Override
      protected String getPassword() {
        return pPassword;
      }

      @Override
      protected boolean getUseAuthentication() {
        return true;
      }

      @Override
      protected void setUserAuthorities(final UserAuthorities pUserAuthorities) {
        SessionProperties.getInstance().setUserPermissions(pUserAuthorities);
      }
    }.login();
  }

  private abstract class AbstractEssLogin {

    /**
     * Get access path
     *
     * @return the access path
     */
    protected abstract String getAccessPath();

    /**
     * Get user name
     *
     * @return the user name
     */
    protected abstract String getUserName();

    /**
     * Get password
     *
     * @return the password
     */
    protected abstract String getPassword();

    /**
     * Get use authentication
     *
     * @return the value of use authentication
     */
    protected abstract boolean getUseAuthentication();

    /**
     * Set user authorities
     *
     * @param pUserAuthorities
     *          the user authorities
     */
    protected abstract void setUserAuthorities(UserAuthorities pUserAuthorities);

    /**
     * Error message processor
     */
    private String errorMessageProcessor(final Exception pException) {
      // The result is used as a String.format template. The literal %s later takes the server
      // location, so any % in the exception text would also be read as a format specifier.
      return "Failed to log in to ESS on %s. \n The cause was: " + Throwables.getRootCause(pException)
          + ".\n The stacktrace was: " + pException;
    }

    /**
     * Creates the server facade and stores the user authorities of the session.
     *
     * @throws IOException
     *           throw if it is not possible to configure and login to the ESS server.
     * @throws LoginFailedException
     *           throw if it is not possible to connect and login.
     */
    public void login() throws IOException, LoginFailedException {
      final CommunicationManager vCommunicationManager =
        aLookUpUtil.getService(CommunicationManager.class);

      // These three values record the outcome of the facade creation. Logging and the throw happen
      // after the server location is known, because the message needs host and port even on
      // failure.
      Throwable vCause = null;
      boolean vSuccessful = false;
      String vMessageTemplate = "ESS environment on : %s";

      try {
        vCommunicationManager.createServerFacade(getUserName(), getPassword(),
            getAccessPath(), getUseAuthentication());
        vSuccessful = true;
        vMessageTemplate = "Successfully logged in to ESS on %s";
      }
      catch (final AuthorizationException e) {
        // Must run before the generic handling, so an expired password surfaces as
        // CredentialExpiredException instead of a plain login failure.
        checkPasswordExpiration(e);
        vCause = e;
        vMessageTemplate = "Failed to log in to ESS on %s :" + e.getMessage();
      }
      catch (final Exception vIOEx) {
        vCause = vIOEx;
        vMessageTemplate = errorMessageProcessor(vIOEx);
      }

      final StringBuilder vServerLocation = new StringBuilder();
      // Read after the attempt, so the location reflects whatever configuration the manager holds
      // after createServerFacade, even when it failed.
      final ESSConfiguration vServerConfiguration = vCommunicationManager.getCurrentConfiguration();
      if (vServerConfiguration != null) {
        vServerLocation.append(vServerConfiguration.getHost()).append(':').append(vServerConfiguration.getPort());
      } else {
        vServerLocation.append("No server configuration available");
      }
      // Each template has exactly one %s, which takes either "host:port" (for example
      // "example:8080") or the no-configuration text.
      final String vMessage = String.format(vMessageTemplate, vServerLocation.toString());
      if (vSuccessful) {
        aLogger.info(vMessage);
        try {
          // Authorities are fetched only after a successful login. Failures here are rethrown as
          // LoginFailedException, but the facade created above is not undone.
          setUserAuthorities(vCommunicationManager.getUserAuthorities());
        } catch (final AuthorizationException e) {
          checkPasswordExpiration(e);
          vMessageTemplate = "Failed to get user authorities in ESS server on %s :" + e.getMessage();
          // This message keeps its %s unformatted, since it is never passed to String.format.
          throw new LoginFailedException(vMessageTemplate, e);
        } catch (final ESSException vESSException) {
          vMessageTemplate = "Failed to get user authorities in ESS server on %s :" + vESSException.getMessage();
          throw new LoginFailedException(vMessageTemplate, vESSException);
        } catch (final IllegalStateException vIllegalStateException) {
          vMessageTemplate = "User is not logged in on ESS server on: %s :" + vIllegalStateException.getMessage();
          throw new LoginFailedException(vMessageTemplate, vIllegalStateException);
        }
      } else {
        aLogger.error(CoreAdapterErrorCodes.EC_B5_072, vMessage);
        throw new LoginFailedException(vMessage, vCause);
      }
    }

    /**
     * Turns an expired-password authorization failure into CredentialExpiredException tagged with
     * the user name. Other authorization failures return normally so the caller can handle them.
     */
    private void checkPasswordExpiration(final AuthorizationException pEx) throws CredentialExpiredException {
      if (pEx.isPasswordExpired()) {
        throw new CredentialExpiredException("User's password has expired", new UserName(getUserName()), pEx);
      }
    }
  }

  /**
  * Will de-initialize the ESS server.
  */
  public void shutdown() {
    // The service may be absent from the OSGi registry, so a null result is expected and only
    // logged.
    final CommunicationManager vESSCommunicationManager = serverLookUp();

    if (vESSCommunicationManager != null) {
      vESSCommunicationManager.shutdown();
    } else {
      aLogger.info("Ignoring shutting down the ESS server since the instance is already null.");
    }
  }

  /**
   * Will return the {@link CommunicationManager} instance if is not null.
   *
   * @return {@link CommunicationManager} instance.
   */
  private CommunicationManager serverLookUp() {
    return aLookUpUtil.getService(CommunicationManager.class);
  }

  /**
   * Will check if the server is running.
   *
   * @return true or false if is running or not.
   */
  public boolean isFacadeActive() {
    // Reports only whether an ESSFacadeProvider service is registered, not whether a login
    // succeeded.
    return aLookUpUtil.getService(ESSFacadeProvider.class) != null;
  }

}
