package com.velnenor.swup.ecs.communication.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.accessinfo.AccessInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessRequest;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateRequest;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockRequest;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureRequest;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.ess.dist.representation.deviceservice.DeviceServiceInfoListRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.MatchResponseRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkListRepresentation;
import com.velnenor.cs.ess.dist.representation.product.v2.ProductInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.securitystate.SecurityStateListRepresentation;
import com.velnenor.cs.ess.dist.representation.serverinfo.ServerInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.ticket.SecsTicketRepresentation;
import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthorityInfo;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ESSFacade;
import com.velnenor.swup.ecs.communication.api.ServerInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthorities;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.exception.ProxyAuthenticationException;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.ECSAccessInfoFactory;
import com.velnenor.swup.ecs.communication.impl.representations.ECSPasswordExpirationFactory;
import com.velnenor.swup.ecs.communication.impl.representations.ECSSecsTicketFactory;
import com.velnenor.swup.ecs.communication.impl.representations.ECSServerInfoImpl;
import com.velnenor.swup.ecs.communication.impl.representations.ECSServiceFactory;
import com.velnenor.swup.ecs.communication.impl.representations.ECSServiceMatchResultImpl;
import com.velnenor.swup.ecs.communication.impl.representations.ECSUserAuthortiesFactory;
import com.velnenor.swup.ecs.communication.impl.representations.product.factories.ProductContainerRepresentationFactory;
import com.velnenor.swup.ecs.communication.impl.representations.securitystate.ECSSecurityStateFactory;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSGenericFactoryUtils;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSProductServiceFactory;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSSoftwareServiceFactory;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The {@link ESSFacade} of one {@link ESSConfiguration}: every call is a request over the HTTP client
 * of the configuration to a resource below the web-service path and the access path, or to a link
 * that the server sent. Answers are the XML of the distribution representations; refusals carry
 * their reasons as plain text lines, one reason per line, and map to the exceptions of the
 * communication API.
 */
public class ESSFacadeImpl implements ESSFacade {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Resources below the web-service path and the access path. */
    private static final String SERVER_INFO = "/serverinfo";
    private static final String ACCESS_INFO = "/accessinfo";
    private static final String USER_AUTHORITY = "/userauthority";
    private static final String PRODUCTS = "/products";
    private static final String SECURITY_STATES = "/securitystates";
    private static final String PASSWORD = "/password";
    private static final String MATCH = "/match";
    private static final String PREDOWNLOAD_MATCH = "/predownload-match";
    private static final String SERVICES = "/services";
    private static final String SOFTWARE_SERVICES = "/software-services/";
    private static final String PRODUCT_SERVICES = "/product-services/";
    private static final String FILES = "/files/";
    private static final String FILE_CHUNKS = "/chunks";
    private static final String SECS_TICKET = "/secs-ticket";

    /** One context per representation class, created on first use. */
    private static final Map<Class<?>, JAXBContext> aContexts = new HashMap<>();

    private final ESSConfiguration aConfiguration;
    private final CommunicationClient aClient;
    private final String aBasePath;

    /**
     * Set by a login with credentials; an anonymous facade has no password state.
     */
    private volatile PasswordExpiration aPasswordExpiration;
    private volatile boolean aAuthenticated;

    /**
     * The service registration of a facade in use, until it is shut down.
     */
    private ServiceRegistration<ESSFacade> aRegistration;

    /**
     * Creates the HTTP client of the configuration; nothing is sent until the first call.
     *
     * @param pConfiguration the server, credentials and access path to use
     */
    public ESSFacadeImpl(ESSConfiguration pConfiguration) {
        aConfiguration = new ESSConfiguration(pConfiguration);
        aClient = CommunicationClientFactory.getInstance().createCommunicationClient(aConfiguration);
        aBasePath = nullToEmpty(aConfiguration.getWebservicePath()) + nullToEmpty(aConfiguration.getAccessPath());
    }

    /**
     * Logs in: a configuration with credentials reads the password state of its user, which the
     * server gives for a valid password even when it has expired; an anonymous one checks that its
     * access path answers.
     *
     * @throws AuthorizationException if the server refuses the credentials or the access path
     * @throws IOException if the server cannot be reached
     */
    void login() throws AuthorizationException, IOException {
        if (aConfiguration.getUseAuthentication()) {
            ESSResponse vResponse = send(new HttpGet(resolve(PASSWORD)));
            checkAccess(vResponse);
            aPasswordExpiration = ECSPasswordExpirationFactory.create(readProperties(vResponse));
            aAuthenticated = true;
            aLogger.info("Logged in to ESS as " + aConfiguration.getUsername());
        } else {
            verifyConnection();
        }
    }

    /**
     * Registers this facade as the ESS service until it is shut down.
     *
     * @param pContext the context to register with, or null to register nothing
     */
    synchronized void register(BundleContext pContext) {
        if (pContext != null) {
            aRegistration = pContext.registerService(ESSFacade.class, this, null);
        }
    }

    @Override
    public ECSFileChunkListRepresentation getFileChunkList(String pFileId) throws EntityNotFoundException,
        IOException, BadRequestException, AuthorizationException, DeniedAccessException {
        String vUri = isLink(pFileId) ? pFileId : FILES + pFileId + FILE_CHUNKS;
        ESSResponse vResponse = send(new HttpGet(resolve(vUri)));
        checkFound(vResponse);
        checkStatus(vResponse);
        return ECSGenericFactoryUtils.create(unmarshal(vResponse, FileChunkListRepresentation.class));
    }

    @Override
    public ECSSoftwareServiceRepresentation listSoftwareService(String pUri, Link pApks,
        boolean pAutomaticDeliveryPriority) throws EntityNotFoundException, IOException, BadRequestException,
        AuthorizationException, DeniedAccessException, EntityObsoleteException, EnvironmentConfigurationException {
        URIBuilder vUri = uriBuilder(getHref(pApks, SOFTWARE_SERVICES + pUri));
        vUri.addParameter("automaticDeliveryPriority", String.valueOf(pAutomaticDeliveryPriority));
        ESSResponse vResponse = send(new HttpGet(build(vUri)));
        checkServiceStatus(vResponse);
        if (vResponse.aStatus == HttpStatus.SC_GONE) {
            throw new EntityObsoleteException(vResponse.getMessage());
        }
        checkStatus(vResponse);
        return ECSSoftwareServiceFactory.create(unmarshal(vResponse, SoftwareDeviceServiceRepresentation.class));
    }

    @Override
    public List<ECSSoftwareServiceInfoRepresentation> getTrackInfoList(String pUri, Link pApks)
        throws EntityNotFoundException, IOException, BadRequestException, AuthorizationException,
        DeniedAccessException {
        ESSResponse vResponse = send(new HttpGet(resolve(getHref(pApks, SOFTWARE_SERVICES + pUri))));
        checkFound(vResponse);
        checkStatus(vResponse);
        List<ECSSoftwareServiceInfoRepresentation> vTrack = new ArrayList<>();
        for (AbstractDeviceServiceInfoRepresentation vService : unmarshal(vResponse,
            DeviceServiceInfoListRepresentation.class).getRepresentations()) {
            // A track holds software services only; anything else is not part of it.
            if (vService instanceof SoftwareDeviceServiceInfoRepresentation) {
                vTrack.add(ECSSoftwareServiceFactory.create((SoftwareDeviceServiceInfoRepresentation) vService));
            }
        }
        return vTrack;
    }

    @Override
    public ECSProductServiceRepresentation listProductService(String pUri, Link pLink)
        throws EntityNotFoundException, IOException, BadRequestException, AuthorizationException,
        DeniedAccessException, EnvironmentConfigurationException {
        ESSResponse vResponse = send(new HttpGet(resolve(getHref(pLink, PRODUCT_SERVICES + pUri))));
        checkServiceStatus(vResponse);
        checkStatus(vResponse);
        return ECSProductServiceFactory.create(unmarshal(vResponse, ProductDeviceServiceRepresentation.class));
    }

    @Override
    public ECSMatchResult match(Map<String, String> pRequestData) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        ESSResponse vResponse = send(new HttpGet(withParameters(MATCH, pRequestData)));
        checkStatus(vResponse);
        return new ECSServiceMatchResultImpl(unmarshal(vResponse, MatchResponseRepresentation.class));
    }

    @Override
    public List<ECSAbstractServiceInfoRepresentation> predownloadMatch(Map<String, String> pRequestData)
        throws IOException, BadRequestException, AuthorizationException, DeniedAccessException {
        ESSResponse vResponse = send(new HttpGet(withParameters(PREDOWNLOAD_MATCH, pRequestData)));
        checkStatus(vResponse);
        return ECSServiceFactory.create(unmarshal(vResponse, DeviceServiceInfoListRepresentation.class)
            .getRepresentations());
    }

    @Override
    public List<ECSAbstractServiceInfoRepresentation> searchServices(String pITSIdentifier, String pProductVariant)
        throws IOException, BadRequestException, IllegalArgumentException, AuthorizationException,
        DeniedAccessException {
        if (nullToEmpty(pITSIdentifier).isEmpty() && nullToEmpty(pProductVariant).isEmpty()) {
            throw new IllegalArgumentException("A service search needs an identifier or a product variant");
        }
        Map<String, String> vQuery = new HashMap<>();
        vQuery.put("identifier", nullToEmpty(pITSIdentifier));
        vQuery.put("variant", nullToEmpty(pProductVariant));
        ESSResponse vResponse = send(new HttpGet(withParameters(SERVICES, vQuery)));
        checkStatus(vResponse);
        return ECSServiceFactory.create(unmarshal(vResponse, DeviceServiceInfoListRepresentation.class)
            .getRepresentations());
    }

    /**
     * Asks for the products only when they changed since the given Last-Modified value.
     *
     * @param pProductSearchUri the Last-Modified value of the stored products, empty for all
     * @return null when nothing changed
     */
    @Override
    public ECSProductContainer listProducts(String pProductSearchUri) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        return getIfModified(PRODUCTS, pProductSearchUri, ProductInfoRepresentation.class,
            ProductContainerRepresentationFactory::create);
    }

    /**
     * Asks for the security states only when they changed since the given Last-Modified value.
     *
     * @param pSecurityStateSearchUri the Last-Modified value of the stored states, empty for all
     * @return null when nothing changed
     */
    @Override
    public ECSSecurityStateContainer getSecurityStates(String pSecurityStateSearchUri) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException {
        return getIfModified(SECURITY_STATES, pSecurityStateSearchUri, SecurityStateListRepresentation.class,
            ECSSecurityStateFactory::create);
    }

    @Override
    public ServerInfo getEnvironmentInfo() throws IOException, EntityNotFoundException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        return new ECSServerInfoImpl(get(SERVER_INFO, ServerInfoRepresentation.class));
    }

    @Override
    public AccessInfo getAccessInfo() throws IOException, EntityNotFoundException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        return ECSAccessInfoFactory.create(get(ACCESS_INFO, AccessInfoRepresentation.class));
    }

    @Override
    public UserAuthorities getUserAuthority() throws IOException, EntityNotFoundException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        return ECSUserAuthortiesFactory.create(get(USER_AUTHORITY, UserAuthorityInfo.class));
    }

    @Override
    public boolean getUserAuthenticated() {
        return aAuthenticated;
    }

    @Override
    public SECSTransactionId getSecsTicket(String pUri, String pUser) throws IOException, EntityNotFoundException,
        BadRequestException, AuthorizationException, DeniedAccessException, CommunicationException {
        URIBuilder vUri = uriBuilder(isLink(pUri) ? pUri : SECS_TICKET);
        vUri.addParameter("user", pUser);
        ESSResponse vResponse = send(new HttpGet(build(vUri)));
        checkFound(vResponse);
        checkStatus(vResponse);
        return ECSSecsTicketFactory.create(unmarshal(vResponse, SecsTicketRepresentation.class));
    }

    /**
     * Asks for the server info of the access path; with credentials, the server checks them too.
     */
    @Override
    public void verifyConnection() throws AuthorizationException, IOException {
        checkAccess(send(new HttpGet(resolve(SERVER_INFO))));
    }

    @Override
    public synchronized void shutdown() {
        if (aRegistration != null) {
            try {
                aRegistration.unregister();
            } catch (IllegalStateException pEx) {
                aLogger.debug("The ESS facade was unregistered already: " + pEx.getMessage());
            }
            aRegistration = null;
        }
        aAuthenticated = false;
        aClient.shutdown();
    }

    /**
     * The password state read at login; it needs no request.
     *
     * @throws AuthorizationException if no user has logged in with this facade
     */
    @Override
    public PasswordExpiration getPasswordExpiration() throws AuthorizationException {
        PasswordExpiration vPasswordExpiration = aPasswordExpiration;
        if (vPasswordExpiration == null) {
            throw new AuthorizationException("No user has logged in to ESS with this facade");
        }
        return vPasswordExpiration;
    }

    @Override
    public void changePassword(String pNewPassword) throws IOException, EntityNotFoundException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        HttpPut vPut = new HttpPut(resolve(PASSWORD));
        vPut.setEntity(new StringEntity(pNewPassword, ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8)));
        ESSResponse vResponse = send(vPut);
        checkFound(vResponse);
        checkStatus(vResponse);
        aLogger.info("Changed the ESS password of " + aConfiguration.getUsername());
    }

    /*
     * The elevated access of the signed operations: resources below the web-service path, whatever
     * the access path. Each request is the XML of its representation, posted; the representations
     * carry no XML annotations, so their root element is named after the class.
     */

    private static final String ELEVATED_ACCESS = "/elevated-access/";

    @Override
    public String requestAccessToken(ElevatedAccessRequest pRequest) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        return new String(postElevated("token", pRequest, ElevatedAccessRequest.class).aBody, StandardCharsets.UTF_8)
            .trim();
    }

    @Override
    public void validateAccessToken(ElevatedAccessRequest pRequest) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        postElevated("validate", pRequest, ElevatedAccessRequest.class);
    }

    @Override
    public SakeAuthenticateResponse sakeAuthenticate(SakeAuthenticateRequest pRequest) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException {
        return unmarshalElement(postElevated("sake-authenticate", pRequest, SakeAuthenticateRequest.class),
            SakeAuthenticateResponse.class);
    }

    @Override
    public SimlockSignatureResponse simlockSignature(SimlockSignatureRequest pRequest) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException {
        return unmarshalElement(postElevated("simlock-signature", pRequest, SimlockSignatureRequest.class),
            SimlockSignatureResponse.class);
    }

    @Override
    public SignedRemoteUnlockResponse signedRemoteUnlock(SignedRemoteUnlockRequest pRequest) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException {
        return unmarshalElement(postElevated("signed-remote-unlock", pRequest, SignedRemoteUnlockRequest.class),
            SignedRemoteUnlockResponse.class);
    }

    /**
     * Posts the XML of a request to an operation of the elevated access.
     */
    private <T> ESSResponse postElevated(String pOperation, T pRequest, Class<T> pType) throws IOException,
        BadRequestException, AuthorizationException, DeniedAccessException {
        ByteArrayOutputStream vXml = new ByteArrayOutputStream();
        try {
            getContext(pType).createMarshaller().marshal(new JAXBElement<>(new QName(elementName(pType)), pType,
                pRequest), vXml);
        } catch (JAXBException pEx) {
            throw new IOException("Could not write the " + pType.getSimpleName() + " for the server", pEx);
        }
        HttpPost vPost = new HttpPost(resolve(nullToEmpty(aConfiguration.getWebservicePath()) + ELEVATED_ACCESS
            + pOperation));
        vPost.setEntity(new ByteArrayEntity(vXml.toByteArray(), ContentType.APPLICATION_XML));
        ESSResponse vResponse = send(vPost);
        checkStatus(vResponse);
        return vResponse;
    }

    private static <T> T unmarshalElement(ESSResponse pResponse, Class<T> pType) throws IOException {
        try {
            return getContext(pType).createUnmarshaller().unmarshal(new StreamSource(
                new ByteArrayInputStream(pResponse.aBody)), pType).getValue();
        } catch (JAXBException pEx) {
            throw new IOException("Could not read the " + pType.getSimpleName() + " of the server", pEx);
        }
    }

    private static String elementName(Class<?> pType) {
        return Character.toLowerCase(pType.getSimpleName().charAt(0)) + pType.getSimpleName().substring(1);
    }

    /**
     * Reads one representation of a resource below the access path.
     */
    private <T> T get(String pResource, Class<T> pType) throws IOException, EntityNotFoundException,
        BadRequestException, AuthorizationException, DeniedAccessException {
        ESSResponse vResponse = send(new HttpGet(resolve(pResource)));
        checkFound(vResponse);
        checkStatus(vResponse);
        return unmarshal(vResponse, pType);
    }

    /**
     * Reads a resource with its Last-Modified value, unless it did not change since the given one.
     *
     * @param pLastModified the Last-Modified value of the stored copy, empty for none
     * @param pFactory converts the representation and the new Last-Modified value (empty if the
     *            server gave none)
     * @return null when the resource did not change
     */
    private <R, T> T getIfModified(String pResource, String pLastModified, Class<R> pType,
        BiFunction<R, String, T> pFactory) throws IOException, BadRequestException, AuthorizationException,
        DeniedAccessException {
        HttpGet vGet = new HttpGet(resolve(pResource));
        if (!nullToEmpty(pLastModified).isEmpty()) {
            vGet.setHeader(HttpHeaders.IF_MODIFIED_SINCE, pLastModified);
        }
        ESSResponse vResponse = send(vGet);
        if (vResponse.aStatus == HttpStatus.SC_NOT_MODIFIED) {
            return null;
        }
        checkStatus(vResponse);
        return pFactory.apply(unmarshal(vResponse, pType), nullToEmpty(vResponse.getHeader(HttpHeaders.LAST_MODIFIED)));
    }

    /**
     * Sends the request and reads the whole answer, so that the connection goes back to the pool.
     * Links with a scheme go where they point; paths go to the configured server.
     */
    private ESSResponse send(HttpRequestBase pRequest) throws IOException {
        aLogger.debug("Executing: " + pRequest.getMethod() + " " + pRequest.getURI());
        try {
            HttpResponse vResponse = pRequest.getURI().isAbsolute() ? aClient.executeUri(pRequest)
                : aClient.execute(pRequest);
            byte[] vBody = vResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(vResponse.getEntity());
            return new ESSResponse(pRequest, vResponse, vBody);
        } finally {
            pRequest.releaseConnection();
        }
    }

    /**
     * The login and the connection check declare authorization and I/O failures only: a refused
     * access path counts as refused authorization.
     */
    private static void checkAccess(ESSResponse pResponse) throws AuthorizationException, IOException {
        try {
            checkStatus(pResponse);
        } catch (BadRequestException | DeniedAccessException pEx) {
            throw new AuthorizationException(pEx.getMessage(), pEx);
        }
    }

    /**
     * Maps a refusal to its exception; success and "not modified" pass. Any other answer is a
     * communication failure that keeps its status code.
     */
    private static void checkStatus(ESSResponse pResponse) throws IOException, BadRequestException,
        AuthorizationException, DeniedAccessException {
        int vStatus = pResponse.aStatus;
        if ((vStatus >= HttpStatus.SC_OK && vStatus < HttpStatus.SC_MULTIPLE_CHOICES)
            || vStatus == HttpStatus.SC_NOT_MODIFIED) {
            return;
        }
        String vMessage = pResponse.getMessage();
        switch (vStatus) {
            case HttpStatus.SC_BAD_REQUEST:
                throw new BadRequestException(vMessage, pResponse.getReasons());
            case HttpStatus.SC_UNAUTHORIZED:
                throw new AuthorizationException(vMessage, pResponse.getReasons());
            case HttpStatus.SC_FORBIDDEN:
                throw new DeniedAccessException(vMessage);
            case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                throw new ProxyAuthenticationException(vMessage);
            default:
                aLogger.warn(ESSErrorCodes.EC_BE_036, vMessage);
                throw new CommunicationException(vMessage, vStatus);
        }
    }

    /**
     * A missing resource, with the first of its reasons that names why; a missing resource of a
     * service names the file key of the file that is missing on the line after it.
     */
    private static void checkFound(ESSResponse pResponse) throws EntityNotFoundException {
        if (pResponse.aStatus == HttpStatus.SC_NOT_FOUND) {
            List<String> vReasons = pResponse.getReasons();
            for (int vI = 0; vI < vReasons.size(); vI++) {
                String vName = vReasons.get(vI);
                if (EntityNotFoundException.Reason.MISSING_RESOURCE.name().equals(vName)
                    && vI + 1 < vReasons.size()) {
                    throw new EntityNotFoundException(pResponse.getMessage(), vReasons.get(vI + 1));
                }
                for (EntityNotFoundException.Reason vReason : EntityNotFoundException.Reason.values()) {
                    if (vReason.name().equals(vName)) {
                        throw new EntityNotFoundException(pResponse.getMessage(), vReason);
                    }
                }
            }
            throw new EntityNotFoundException(pResponse.getMessage(), EntityNotFoundException.Reason.UNKNOWN);
        }
    }

    /**
     * A service of a product or environment that the server has no configuration for answers
     * "conflict"; a missing one "not found".
     */
    private static void checkServiceStatus(ESSResponse pResponse) throws EntityNotFoundException,
        EnvironmentConfigurationException {
        checkFound(pResponse);
        if (pResponse.aStatus == HttpStatus.SC_CONFLICT) {
            throw new EnvironmentConfigurationException(pResponse.getMessage());
        }
    }

    private static <T> T unmarshal(ESSResponse pResponse, Class<T> pType) throws IOException {
        try {
            return pType.cast(getContext(pType).createUnmarshaller().unmarshal(
                new ByteArrayInputStream(pResponse.aBody)));
        } catch (JAXBException | ClassCastException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_037, "Could not read the " + pType.getSimpleName() + " that "
                + pResponse.aRequest + " answered", pEx);
            throw new IOException("Could not read the " + pType.getSimpleName() + " of the server", pEx);
        }
    }

    /**
     * The JAXB implementation is found through the class loader of this bundle, which sees the
     * runtime that the API's own lookup does not see inside OSGi.
     */
    private static synchronized JAXBContext getContext(Class<?> pType) throws JAXBException {
        JAXBContext vContext = aContexts.get(pType);
        if (vContext == null) {
            Thread vThread = Thread.currentThread();
            ClassLoader vLoader = vThread.getContextClassLoader();
            vThread.setContextClassLoader(ESSFacadeImpl.class.getClassLoader());
            try {
                vContext = JAXBContext.newInstance(pType);
            } finally {
                vThread.setContextClassLoader(vLoader);
            }
            aContexts.put(pType, vContext);
        }
        return vContext;
    }

    private static Properties readProperties(ESSResponse pResponse) throws IOException {
        Properties vProperties = new Properties();
        vProperties.load(new StringReader(new String(pResponse.aBody, StandardCharsets.UTF_8)));
        return vProperties;
    }

    /**
     * A link of the server (with a scheme, or a path from the root) or else a resource below the
     * access path.
     */
    private URI resolve(String pUri) throws IOException {
        return build(uriBuilder(pUri));
    }

    private URIBuilder uriBuilder(String pUri) throws IOException {
        try {
            return new URIBuilder(isLink(pUri) ? pUri : aBasePath + pUri);
        } catch (URISyntaxException pEx) {
            throw new IOException("Not a valid ESS address: " + pUri, pEx);
        }
    }

    private URI withParameters(String pResource, Map<String, String> pParameters) throws IOException {
        URIBuilder vUri = uriBuilder(pResource);
        pParameters.forEach(vUri::addParameter);
        return build(vUri);
    }

    private static URI build(URIBuilder pUri) throws IOException {
        try {
            return pUri.build();
        } catch (URISyntaxException pEx) {
            throw new IOException("Not a valid ESS address: " + pUri, pEx);
        }
    }

    /**
     * Links of the server are absolute: with a scheme, or a path from the root of the server that
     * starts with the web-service path.
     */
    private boolean isLink(String pUri) {
        return pUri != null && (pUri.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*")
            || (!nullToEmpty(aConfiguration.getWebservicePath()).isEmpty()
                && pUri.startsWith(aConfiguration.getWebservicePath() + "/")));
    }

    private static String getHref(Link pLink, String pDefault) {
        return pLink != null && !nullToEmpty(pLink.getHref()).isEmpty() ? pLink.getHref() : pDefault;
    }

    private static String nullToEmpty(String pValue) {
        return pValue == null ? "" : pValue;
    }

    /**
     * One answer of the server, read completely.
     */
    private static final class ESSResponse {

        private final HttpRequestBase aRequest;
        private final HttpResponse aResponse;
        private final int aStatus;
        private final byte[] aBody;

        private ESSResponse(HttpRequestBase pRequest, HttpResponse pResponse, byte[] pBody) {
            aRequest = pRequest;
            aResponse = pResponse;
            aStatus = pResponse.getStatusLine().getStatusCode();
            aBody = pBody;
        }

        private String getHeader(String pName) {
            Header vHeader = aResponse.getFirstHeader(pName);
            return vHeader == null ? null : vHeader.getValue();
        }

        private String getMessage() {
            return aRequest.getMethod() + " " + aRequest.getURI() + " answered " + aResponse.getStatusLine();
        }

        /**
         * The reasons of a refusal: the non-empty lines of its plain-text body.
         */
        private List<String> getReasons() {
            List<String> vReasons = new ArrayList<>();
            for (String vLine : new String(aBody, StandardCharsets.UTF_8).split("\\R")) {
                if (!vLine.isBlank()) {
                    vReasons.add(vLine.trim());
                }
            }
            return vReasons;
        }
    }
}
