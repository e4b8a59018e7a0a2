package com.velnenor.cs.ma.fc.core.adapter.login;

import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.ma.fc.core.adapter.AdapterFactory;
import com.velnenor.cs.ma.fc.core.adapter.CorePasswordRequesterImpl;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.ma.fc.core.user.Country;
import com.velnenor.cs.ma.fc.core.user.EmailAddress;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma.fc.core.user.UserRegistrationData;
import com.velnenor.cs.ma.fc.core.user.ZipCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Runs in the program's bundles (FrameworkRunner): registers a new user through the user registrator that the client's
 * core gives the login window, as the register dialog does, twice, then requests a new password through the core's password requester, as the new
 * password dialog does, for an unknown and for a known user, once the client's core has set up its network as the
 * client's start does. The registered user, and the known user with the
 * password that the server mailed (a file of the given folder), log in as the login window does.
 * Gives the results in that order, and "logged in" for each login.
 */
public class AccountRequests implements Function<String, List<String>> {

    @Override
    public List<String> apply(String pMailFolder) {
        List<String> vResults = new ArrayList<>();
        try {
            CoreStarter vCore = AdapterFactory.getEmmaAdapter(null, "com.velnenor.cs.ma3.client.emma",
                OsTools.OS.WINDOWS);
            vCore.configureNetwork(null, false, null);
            CoreUserRegistrator vRegistrator = vCore.getUserRegistrator();
            Country vCountry = vRegistrator.getCountries().get(0);
            UserRegistrationData vData = new UserRegistrationData(new UserName("ninaberg"), new Password("Nina-Pass-77"),
                new EmailAddress("nina@example.com"), "Berg Service AB", vCountry, null, "Storgatan 1", "Stockholm",
                new ZipCode("11122"), "Nina", "Berg", vRegistrator.getUserType("Service Center"));
            vResults.add(vRegistrator.registerNewUser(vData).name());
            vResults.add(vRegistrator.registerNewUser(vData).name());
            login("ninaberg", "Nina-Pass-77", vResults);

            CorePasswordRequesterImpl vRequester = new CorePasswordRequesterImpl();
            vResults.add(vRequester.requestNewPassword("nobody1", "nobody@example.com").name());
            vResults.add(vRequester.requestNewPassword("operator", "operator@example.com").name());
            try (Stream<Path> vMails = Files.list(Paths.get(pMailFolder))) {
                String vMail = new String(Files.readAllBytes(vMails.findFirst().get()), "UTF-8");
                login("operator", vMail.replaceAll("(?s).*New password: (\\S+).*", "$1"), vResults);
            }
        } catch (Exception pEx) {
            throw new IllegalStateException(pEx);
        }
        return vResults;
    }

    private static void login(String pUser, String pPassword, List<String> pResults) throws Exception {
        new EssDistServerConfig().login(pUser, pPassword, EssDistServerConfig.STANDARD_ACCESS_PATH);
        pResults.add("logged in");
    }
}
