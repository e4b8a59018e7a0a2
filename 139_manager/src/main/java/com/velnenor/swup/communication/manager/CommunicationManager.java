package com.velnenor.swup.communication.manager;

import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ServerInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthorities;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * This is an interface for the CommunicationManager class. This class initiates communication with
 * ESS using credentials stored in the secure storage of the CS.
 *
 */
public interface CommunicationManager {

  /**
   * Apply preferences from SwUP internal preferences
   *
   * @param userName the username to access the Server
   * @param password password related to the userName
   * @param alias the specified Customer alias defining the scope, "public" if not sent
   * @param useAuthentication if the password should be used for HTTP BasicAuth
   * @throws IOException if IO operations related to preferences fail
   * @throws AuthorizationException if authorization for action is denied
   */
  void createServerFacade(String userName, String password, String alias, boolean useAuthentication)
      throws AuthorizationException, IOException;

  /**
   * Get the current ESS configuration
   *
   * @return The ESSConfiguration
   */
  ESSConfiguration getCurrentConfiguration();

  /**
   * Get Chunk list representation identified by the specific package id
   *
   * @param packageId Package id
   * @return ECS chunk list representation object
   * @throws EntityNotFoundException - when track/package does not exist in server
   * @throws IOException - when parsing failed to parseString JSON object
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  ECSFileChunkListRepresentation getFileChunkList(String packageId)
      throws EntityNotFoundException, IOException, BadRequestException, AuthorizationException,
      IllegalStateException, DeniedAccessException;

  /**
   * View the existence/status information of a particular software
   *
   * @param softwareId Software id
   * @param productId Product link
   * @param downgrade downgrade flag
   * @return ECS software service representation object
   * @throws EntityNotFoundException - when track/package does not exist in server
   * @throws IOException - when parsing failed to parseString JSON object
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   * @throws EntityObsoleteException - When software is not available for device because of
   *     revocation of target groups
   * @throws EnvironmentConfigurationException - when product entity is not found in ECS
   */
  ECSSoftwareServiceRepresentation listSoftwareService(
      String softwareId, Link productId, boolean downgrade)
      throws EntityNotFoundException, IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException,
          EntityObsoleteException, EnvironmentConfigurationException;

  /**
   * Get Track status info list identified by the specific software ID.
   *
   * @param softwareId Software ID
   * @param productLink The products link
   * @return ECS content service list
   * @throws EntityNotFoundException - when track/package does not exist in server
   * @throws IOException - when parsing failed to parseString JSON object
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  List<ECSSoftwareServiceInfoRepresentation> getTrackInfoList(String softwareId, Link productLink)
      throws EntityNotFoundException, IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * View the existence/status information of a particular product
   *
   * @param productId - Product id
   * @param securityStateId - Security state id
   * @return ECS product service representation object
   * @throws EntityNotFoundException - when track/package does not exist in server
   * @throws IOException - when parsing failed to parseString JSON object
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   * @throws EnvironmentConfigurationException - when product entity is not found in ECS
   */
  ECSProductServiceRepresentation listProductService(String productId, Link securityStateId)
      throws EntityNotFoundException, IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException,
          EnvironmentConfigurationException;

  /**
   * Match software services for the specified security state and version
   *
   * @param params Map of parameters that contains security state and version
   * @return ECS match result
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws IOException - when parsing failed to parseString JSON object
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  ECSMatchResult match(Map<String, String> params)
      throws IOException, BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * Match software services that are similar for the specified security state and version.
   * Constraints are ignored for the returned list.
   *
   * @param params Map of parameters that contains security state and version
   * @return ECS match result
   * @throws IOException - if I/O error
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  List<ECSAbstractServiceInfoRepresentation> predownloadMatch(Map<String, String> params)
      throws IOException, BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * List all ECS services that matches the needle.
   *
   * @param serviceId to find services for
   * @param securityStateId to find services for
   * @return list of entities
   * @throws IOException - if I/O error
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws IllegalArgumentException - include is not set true or softwareChain is null
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  List<ECSAbstractServiceInfoRepresentation> searchServices(String serviceId, String securityStateId)
      throws IOException, BadRequestException, IllegalArgumentException, AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * List all ECS products
   *
   * @param include - include additional data in the response
   * @return container with list of ECS products
   * @throws IOException - if I/O error
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  ECSProductContainer listProducts(String include) throws IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * List all ECS security states.
   *
   * @param include - include additional data in the response
   * @return container with list of ECS security states
   * @throws IOException - if I/O error
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  ECSSecurityStateContainer listSecurityStates(String include) throws IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * Get environment info i.e. info about the current user
   *
   * @return ServerInfo object which contains information about the environment
   * @throws EntityNotFoundException - when track/package does not exist in server
   * @throws IOException - when parsing failed to parseString JSON object
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  ServerInfo getEnvironmentInfo() throws EntityNotFoundException, IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * Get user info i.e. info about the current user
   *
   * @return UserAuthorities object which contains information about the user
   * @throws EntityNotFoundException - when track/package does not exist in server
   * @throws IOException - when parsing failed to parseString JSON object
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  UserAuthorities getUserAuthorities() throws EntityNotFoundException, IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * Get SECS ticket transaction ID from SECS issuer
   *
   * @param secsIssuerUrl url to SECS ticket issuer
   * @param sourceSystem source system of the request
   * @return SecsTransactionId with transactionId
   * @throws IOException - if something goes wrong with parsing the response.
   * @throws SECSAuthorizationException - if something related to authorization goes wrong. E.g. 401 response etc.
   * @throws SECSTicketServerException - if a server within SECS responds with some 50* error code.
   */
  SECSTransactionId getSecsTicket(String secsIssuerUrl, String sourceSystem)
      throws IOException, SECSAuthorizationException, SECSTicketServerException;

  /**
   * Shut down CommunicationManagerImpl
   */
  void shutdown();

  /**
   * This method is used to check if the CommunicationInterface is valid.
   *
   * @return valid flag
   */
  boolean isValid();

  /**
   * This method is used to check if the CommunicationInterface is connected.
   *
   * @return true if connected
   */
  boolean isConnected();

  /**
   * Reset CommunicationManager online status cache
   */
  void resetOnlineCache();

  /**
   * Check online status
   *
   * @param isNewSessionDesired whether a previously cached result may be returned instead of
   *        testing again
   * @return true if online
   */
  boolean isOnline(boolean isNewSessionDesired);

  /**
   * Get the status of the communication with ECS.
   *
   * @param isNewSessionDesired whether a previously cached result may be returned instead of
   *        testing again
   * @param spawnPublicSession if the public area should be temporarily used instead of the
   *        default one
   *
   * @return Return if true the communication interface is online (and therefore can communicate
   *         with ECS) and false otherwise.
   */
  boolean isOnline(boolean isNewSessionDesired, boolean spawnPublicSession);

  /**
   * Get access information
   *
   * @return AccessInfo object describing the user's access to payg
   * @throws EntityNotFoundException - when track/package does not exist in server
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   * @throws IOException - when parsing failed to parseString JSON object
   */
  AccessInfo getAccessInfo() throws EntityNotFoundException, BadRequestException, AuthorizationException,
      DeniedAccessException, IOException;

  /**
   * Change password and persist the password for the user.
   *
   * @param newPassword the new password that user/device specified to update.
   * @throws EntityNotFoundException - when track/package does not exist in server
   * @throws BadRequestException - do not have permission or invalid track/package ID found
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   * @throws IllegalStateException - when there is a problem with getting response from ECS
   * @throws IOException - when parsing failed to parseString JSON object
   */
  void changePassword(String newPassword) throws EntityNotFoundException, BadRequestException, AuthorizationException,
      DeniedAccessException, IllegalStateException, IOException;

  /**
   * Get password expiration status.
   *
   * @return The PasswordExpiration status for user
   * @throws AuthorizationException - if user/credential information is invalid/expired
   */
  PasswordExpiration getPasswordExpiration() throws AuthorizationException;

  /**
   * Get the reason from ECS if the user has been denied access to the payg.
   *
   * @return The reason as Optional of {@link OfflineEvent.Cause} enum, if user have no access
   *         to the payg system.
   */
  Optional<OfflineEvent.Cause> getOfflineReason();

  /**
   * Get the YubiKey access token held for signed operations.
   *
   * @return the held token, an empty token (no JWT) when none is held
   */
  IYubiKeyToken getJwtToken();

  /**
   * Hold a YubiKey access token for signed operations.
   *
   * @param token the token to hold, null to release the held one
   */
  void setJwtToken(IYubiKeyToken token);

  /**
   * Exchange the one-time password of a YubiKey for an access token of the signed operations.
   *
   * @param otp the one-time password that the YubiKey typed
   * @param clientInstallId the installation id of this client, which the token is bound to
   * @return the access token (a JWT)
   * @throws IOException - when the server cannot be reached
   * @throws BadRequestException - the server refuses the key or the password; the reasons are
   *     {@code ElevatedAccessErrorMessage} names
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when no user has logged in
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  String requestAccessToken(String otp, String clientInstallId) throws IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * Check at the server that an access token is still valid for this client.
   *
   * @param accessToken the access token (a JWT)
   * @param clientInstallId the installation id of this client
   * @throws IOException - when the server cannot be reached
   * @throws BadRequestException - the server refuses the token; the reasons are
   *     {@code ElevatedAccessErrorMessage} names
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when no user has logged in
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  void validateAccessToken(String accessToken, String clientInstallId) throws IOException, BadRequestException,
      AuthorizationException, IllegalStateException, DeniedAccessException;

  /**
   * Have the server sign a SAKE authentication challenge of a device.
   *
   * @param accessToken the access token (a JWT)
   * @param clientInstallId the installation id of this client
   * @param purpose the purpose, a {@code SecsAction} name
   * @param challenge the challenge of the device
   * @return the signed challenge
   * @throws IOException - when the server cannot be reached
   * @throws BadRequestException - the server refuses the token or the request
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when no user has logged in
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  SakeAuthenticateResponse sakeAuthenticate(String accessToken, String clientInstallId, String purpose,
      byte[] challenge) throws IOException, BadRequestException, AuthorizationException, IllegalStateException,
      DeniedAccessException;

  /**
   * Have the server sign the SIM-lock units of a device.
   *
   * @param accessToken the access token (a JWT)
   * @param clientInstallId the installation id of this client
   * @param deviceId the IMEI of the device
   * @param units the units to sign
   * @return the signed units
   * @throws IOException - when the server cannot be reached
   * @throws BadRequestException - the server refuses the token or the request
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when no user has logged in
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  SimlockSignatureResponse simlockSignature(String accessToken, String clientInstallId, String deviceId,
      SecsUnit[] units) throws IOException, BadRequestException, AuthorizationException, IllegalStateException,
      DeniedAccessException;

  /**
   * Have the server sign the remote unlock of a device.
   *
   * @param accessToken the access token (a JWT)
   * @param clientInstallId the installation id of this client
   * @param deviceId the IMEI of the device
   * @param prodMode the production mode of the device
   * @param systemInfo the system info of the device
   * @return the signed unlock code
   * @throws IOException - when the server cannot be reached
   * @throws BadRequestException - the server refuses the token or the request
   * @throws AuthorizationException - user/credential information is invalid/expired
   * @throws IllegalStateException - when no user has logged in
   * @throws DeniedAccessException - access for this entity is blocked for security reasons
   */
  SignedRemoteUnlockResponse signedRemoteUnlock(String accessToken, String clientInstallId, String deviceId,
      ProdModeType prodMode, byte[] systemInfo) throws IOException, BadRequestException, AuthorizationException,
      IllegalStateException, DeniedAccessException;
}
