/*
 * Stand-in for the MA3 servlet server (preference network.server/url), which cannot be had here:
 * its servlets of the service client and of the user registration, as far as the client's login
 * window uses them: the ping that tells the server alive, the static data and the registration of a
 * new user, and a new password for a user who forgot it. It is one context of the ESS stand-in's
 * server; the users it registers and the passwords it gives are those of the ESS stand-in's data
 * folder, so that they log in there.
 */
package ess;

import com.sonyericsson.cs.ma3.common.communication.coding.ObjectCoder;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ErrorResponse;
import com.sonyericsson.cs.ma3.common.communication.common.NewPasswordRequest;
import com.sonyericsson.cs.ma3.common.communication.common.NewPasswordResponse;
import com.sonyericsson.cs.ma3.common.communication.common.PingRequest;
import com.sonyericsson.cs.ma3.common.communication.common.PingResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.common.UserInformationScrambler;
import com.sonyericsson.cs.ma3.common.communication.userregistration.GetStaticDataRequest;
import com.sonyericsson.cs.ma3.common.communication.userregistration.GetStaticDataResponse;
import com.sonyericsson.cs.ma3.common.communication.userregistration.RegistrationRequest;
import com.sonyericsson.cs.ma3.common.communication.userregistration.RegistrationResponse;
import com.sonyericsson.cs.ma3.common.data.client.DataUserRegistrationInfo;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataCountry;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataState;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataUserType;
import com.sonyericsson.cs.ma3.common.security.Scrambler;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The servlets of {@code /app/emmaserver}: a POST to {@code ServiceClientDbServlet} or
 * {@code UserRegistrationDbServlet} sends an array of requests coded by the client's
 * {@link ObjectCoder} and is answered 200 with one response for each, coded the same way. Each
 * servlet answers the requests of its own server context:
 * <ul>
 * <li>{@link PingRequest}: a {@link PingResponse} with the same data;</li>
 * <li>{@link GetStaticDataRequest}: the user types and the countries with their states of
 * {@code emmaserver/registration.properties};</li>
 * <li>{@link RegistrationRequest}: writes the file of the new user to {@code users}, with its
 * password as the client crypted it, and answers its id; -1 when the name is taken;</li>
 * <li>{@link NewPasswordRequest}: gives a known user (whose file holds that mail address, where it
 * holds one) a new password, written to the user's file, and "mails" it: the mail is kept in
 * {@code received/emmaserver/mail}; the result 1 for an unknown user.</li>
 * </ul>
 * Any other request is answered with an {@link ErrorResponse}.
 */
class ServletServerHandler extends StandInHandler {

    static final String PATH = "/app/emmaserver";

    /** The results of a new password request: a password was mailed, the user is not registered. */
    private static final int PASSWORD_MAILED = 0;
    private static final int USER_NOT_REGISTERED = 1;
    /** The error of a request that the servlet does not serve. */
    private static final int UNKNOWN_REQUEST = -101;
    /** The id of a registration whose user name is taken. */
    private static final long NOT_UNIQUE = -1;
    private static final String PASSWORD_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final int NEW_PASSWORD_LENGTH = 16;

    private final EssData aData;
    private final AtomicLong aRequestNumber = new AtomicLong();
    private final SecureRandom aRandom = new SecureRandom();

    ServletServerHandler(EssData pData) {
        super(pData, PATH, PATH.substring(PATH.lastIndexOf('/') + 1));
        aData = pData;
    }

    @Override
    void answer(HttpExchange pExchange) throws IOException {
        if (!"POST".equals(pExchange.getRequestMethod())) {
            DistributionHandler.send(pExchange, 405, DistributionHandler.TEXT, null);
            return;
        }
        Object[] vRequests;
        try {
            vRequests = ObjectCoder.decodeObjectInputStream(pExchange.getRequestBody());
        } catch (ClassNotFoundException pEx) {
            throw new IOException(pEx);
        }
        String vServlet = pExchange.getRequestURI().getPath().substring(1);
        long vNumber = aRequestNumber.incrementAndGet();
        ServerResponse[] vResponses = new ServerResponse[vRequests.length];
        for (int vI = 0; vI < vRequests.length; vI++) {
            ClientRequest vRequest = (ClientRequest) vRequests[vI];
            vResponses[vI] = vServlet.equals(vRequest.getServerContext().getResourcePath()) ? answer(vRequest)
                : new ErrorResponse(UNKNOWN_REQUEST, vRequest.getProcedureName() + " is not a request of " + vServlet);
            vResponses[vI].setHttpRequestNumber(vNumber);
            System.out.println("  " + vRequest.getProcedureName() + " -> " + vResponses[vI].getClass().getSimpleName());
        }
        ByteArrayOutputStream vBody = new ByteArrayOutputStream();
        ObjectCoder.encodeObjectStream(vBody, vResponses, null);
        DistributionHandler.send(pExchange, 200, "application/octet-stream", vBody.toByteArray());
    }

    private ServerResponse answer(ClientRequest pRequest) throws IOException {
        if (pRequest instanceof PingRequest) {
            return new PingResponse(((PingRequest) pRequest).getData());
        } else if (pRequest instanceof GetStaticDataRequest) {
            return getStaticData();
        } else if (pRequest instanceof RegistrationRequest) {
            return register(((RegistrationRequest) pRequest).getRegistrationInfo());
        } else if (pRequest instanceof NewPasswordRequest) {
            return newPassword((NewPasswordRequest) pRequest);
        }
        return new ErrorResponse(UNKNOWN_REQUEST, "The stand-in does not serve " + pRequest.getProcedureName());
    }

    /**
     * The user types ({@code usertype.<id>=<name>}) and countries ({@code country.<id>=<name>},
     * with their states {@code state.<country id>.<id>=<name>}) of registration.properties.
     */
    private GetStaticDataResponse getStaticData() throws IOException {
        Properties vRegistration = getRegistration();
        List<DataUserType> vUserTypes = new ArrayList<>();
        List<DataCountry> vCountries = new ArrayList<>();
        for (String vKey : vRegistration.stringPropertyNames()) {
            String[] vParts = vKey.split("\\.");
            String vName = vRegistration.getProperty(vKey).trim();
            if (vParts.length == 2 && "usertype".equals(vParts[0])) {
                vUserTypes.add(new DataUserType(Long.parseLong(vParts[1]), vName));
            } else if (vParts.length == 2 && "country".equals(vParts[0])) {
                List<DataState> vStates = new ArrayList<>();
                for (String vStateKey : vRegistration.stringPropertyNames()) {
                    if (vStateKey.startsWith("state." + vParts[1] + ".")) {
                        vStates.add(new DataState(Long.parseLong(vStateKey.substring(vStateKey.lastIndexOf('.') + 1)),
                            vRegistration.getProperty(vStateKey).trim()));
                    }
                }
                vCountries.add(new DataCountry(Long.parseLong(vParts[1]), vName, vStates.toArray(new DataState[0])));
            }
        }
        return new GetStaticDataResponse(vUserTypes.toArray(new DataUserType[0]),
            vCountries.toArray(new DataCountry[0]));
    }

    private RegistrationResponse register(DataUserRegistrationInfo pInfo) throws IOException {
        UserInformationScrambler.descramble(pInfo, new Scrambler());
        Properties vRegistration = getRegistration();
        Map<String, String> vUser = new LinkedHashMap<>();
        vUser.put(UserAccount.CRYPTED_PASSWORD, HexFormat.of().formatHex(pInfo.getPassword()));
        vUser.put(UserAccount.STATE, UserAccount.ACTIVE);
        vUser.put("authorities", vRegistration.getProperty("new.user.authorities", "").trim());
        vUser.put("areas", vRegistration.getProperty("new.user.areas", "").trim());
        vUser.put(UserAccount.PASSWORD_EXPIRES, "");
        vUser.put(UserAccount.EMAIL, pInfo.getEmail());
        vUser.put("first.name", pInfo.getFirstName());
        vUser.put("last.name", pInfo.getLastName());
        vUser.put("user.type", String.valueOf(pInfo.getUserType()));
        vUser.put("company", pInfo.getCompany());
        vUser.put("street", pInfo.getStreet());
        vUser.put("zip.code", pInfo.getZipCode());
        vUser.put("city", pInfo.getCity());
        vUser.put("country", String.valueOf(pInfo.getCountry()));
        vUser.put("country.state", String.valueOf(pInfo.getState()));
        vUser.put("office.phone", pInfo.getOfficePhone());
        vUser.put("mobile.phone", pInfo.getMobilePhone());
        vUser.put("description", pInfo.getUserDescription());
        long vId = aData.addUser(pInfo.getUserName(), vUser);
        return new RegistrationResponse(vId > 0 ? vId : NOT_UNIQUE);
    }

    private NewPasswordResponse newPassword(NewPasswordRequest pRequest) throws IOException {
        int vMaxAttempts = Integer.parseInt(getRegistration().getProperty("new.password.max.attempts", "0").trim());
        UserAccount vUser = aData.getUser(pRequest.getUserId());
        if (vUser == null || (vUser.getEmail() != null && !vUser.getEmail().equalsIgnoreCase(pRequest.getUserMailAddress()))) {
            return new NewPasswordResponse(USER_NOT_REGISTERED, vMaxAttempts);
        }
        StringBuilder vPassword;
        do {
            vPassword = new StringBuilder();
            for (int vI = 0; vI < NEW_PASSWORD_LENGTH; vI++) {
                vPassword.append(PASSWORD_CHARACTERS.charAt(aRandom.nextInt(PASSWORD_CHARACTERS.length())));
            }
        } while (!vPassword.toString().matches("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9]).*"));
        aData.changePassword(vUser, vPassword.toString());

        Path vMail = aData.getFile("received/emmaserver/mail")
            .resolve(vUser.getName() + "-" + TrackingHandler.TIME.format(LocalDateTime.now()) + ".txt");
        Files.createDirectories(vMail.getParent());
        Files.writeString(vMail, "To: " + pRequest.getUserMailAddress() + "\nSubject: Your new password\n\nUser name: "
            + vUser.getName() + "\nNew password: " + vPassword + "\n", StandardCharsets.UTF_8);
        System.out.println("  new password of " + vUser.getName() + " mailed, kept as " + vMail);
        return new NewPasswordResponse(PASSWORD_MAILED, vMaxAttempts);
    }

    private Properties getRegistration() throws IOException {
        return EssData.load(getFolder().resolve("registration.properties"));
    }
}
