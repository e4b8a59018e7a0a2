/*
 * Declares the client operations against the server: file chunk lists, software and product
 * services, matching, product and security-state searches, environment, access and authority data,
 * a SECS ticket, password handling, and the elevated-access and signing calls. Instances come from
 * ESSFacadeProvider.provideServer for a given ESSConfiguration. Every method but
 * getUserAuthenticated and shutdown declares checked exceptions from the api exception package,
 * most together with IOException, so callers must handle each declared type.
 */
package com.velnenor.swup.ecs.communication.api;

import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessRequest;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateRequest;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockRequest;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureRequest;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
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

public interface ESSFacade {
    /**
     * Takes a file id as a string rather than a URI, unlike the listing methods.
     */
    ECSFileChunkListRepresentation
        getFileChunkList(String pFileId) throws EntityNotFoundException, IOException, BadRequestException,
            AuthorizationException, DeniedAccessException;

    /**
     * The only method that declares EntityObsoleteException. It and listProductService are the two
     * that declare EnvironmentConfigurationException. The boolean is passed along with the URI and
     * the Link.
     */
    ECSSoftwareServiceRepresentation listSoftwareService(
        String pUri,
        Link pApks,
        boolean pAutomaticDeliveryPriority) throws EntityNotFoundException,
        IOException, BadRequestException, AuthorizationException, DeniedAccessException, EntityObsoleteException,
        EnvironmentConfigurationException;

    /**
     * Takes the same URI and Link as listSoftwareService but returns a list of info entries and
     * declares fewer exceptions.
     */
    List<ECSSoftwareServiceInfoRepresentation> getTrackInfoList(
        String pUri,
        Link pApks) throws EntityNotFoundException, IOException, BadRequestException,
        AuthorizationException, DeniedAccessException;

    ECSProductServiceRepresentation listProductService(
        String pUri,
        Link pLink) throws EntityNotFoundException, IOException, BadRequestException, AuthorizationException,
        DeniedAccessException, EnvironmentConfigurationException;

    /**
     * Takes the request as a string map. match returns one ECSMatchResult while predownloadMatch
     * returns a list of service infos, and neither declares EntityNotFoundException.
     */
    ECSMatchResult match(Map<String, String> pRequestData) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException;

    List<ECSAbstractServiceInfoRepresentation> predownloadMatch(Map<String, String> pRequestData)
        throws IOException, BadRequestException, AuthorizationException, DeniedAccessException;

    /**
     * The only method whose throws clause names IllegalArgumentException. That type is unchecked,
     * so listing it only tells callers that bad arguments may be refused.
     */
    List<ECSAbstractServiceInfoRepresentation> searchServices(
        String pITSIdentifier,
        String pProductVariant) throws IOException, BadRequestException,
            IllegalArgumentException, AuthorizationException, DeniedAccessException;

    /**
     * listProducts and getSecurityStates each take a search URI and return a container type.
     */
    ECSProductContainer listProducts(String pProductSearchUri) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException;

    ECSSecurityStateContainer getSecurityStates(String pSecurityStateSearchUri) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException;

    ServerInfo getEnvironmentInfo() throws IOException, EntityNotFoundException, BadRequestException,
        AuthorizationException, DeniedAccessException;

    AccessInfo getAccessInfo() throws IOException, EntityNotFoundException, BadRequestException,
        AuthorizationException, DeniedAccessException;

    UserAuthorities getUserAuthority() throws IOException, EntityNotFoundException, BadRequestException,
        AuthorizationException, DeniedAccessException;

    /**
     * Declares no exception, unlike the other getters, so it can be called without handling
     * failures.
     */
    boolean getUserAuthenticated();

    /**
     * The only method that declares CommunicationException, and it also takes a user name beside
     * the URI.
     */
    SECSTransactionId getSecsTicket(String pUri, String pUser) throws IOException, EntityNotFoundException,
        BadRequestException, AuthorizationException, DeniedAccessException, CommunicationException;

    /**
     * Declares only AuthorizationException and IOException, the same pair as
     * ESSFacadeProvider.provideServer and ESSFacadeProvider.verifyConnection.
     */
    void verifyConnection() throws AuthorizationException, IOException;

    void shutdown();

    /**
     * Declares only AuthorizationException, with no IOException.
     */
    PasswordExpiration getPasswordExpiration() throws AuthorizationException;

    /**
     * Takes only the new password; no current password is passed in.
     */
    void changePassword(String pNewPassword)
        throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException, DeniedAccessException;

    /*
     * The elevated access of the signed operations: the access token that a YubiKey's one-time
     * password gives, and the SECS signing that the token allows. A refusal is a
     * BadRequestException whose reasons are ElevatedAccessErrorMessage names.
     */

    /**
     * Exchanges a one-time password for an access token.
     *
     * @param pRequest the one-time password in place of the access token, and the client's
     *            installation id that the token is bound to
     * @return the access token (a JWT)
     */
    String requestAccessToken(ElevatedAccessRequest pRequest) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException;

    /**
     * Throws on a refused token and returns nothing when the token is valid.
     */
    void validateAccessToken(ElevatedAccessRequest pRequest) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException;

    /**
     * sakeAuthenticate, simlockSignature and signedRemoteUnlock declare the same four exceptions
     * as the token methods. Each takes its own request type and returns the matching response
     * type.
     */
    SakeAuthenticateResponse sakeAuthenticate(SakeAuthenticateRequest pRequest) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException;

    SimlockSignatureResponse simlockSignature(SimlockSignatureRequest pRequest) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException;

    SignedRemoteUnlockResponse signedRemoteUnlock(SignedRemoteUnlockRequest pRequest) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException;
}
