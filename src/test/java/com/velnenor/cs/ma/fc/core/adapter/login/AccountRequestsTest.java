package com.velnenor.cs.ma.fc.core.adapter.login;

import com.velnenor.cs.osgi.util.FrameworkRunner;
import com.velnenor.swup.communication.manager.EssStandInRule;

import ess.EssServer;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the registration of a user and the request of a new password from the login window: the core's user registrator and
 * password requester reach the MA3 servlet server (the ESS stand-in, on a copy of its data folder, at
 * network.server/url) through the servlet communication and its server connection manager; a registered user, and a
 * user with the new password that the server mailed, then log in. A taken user name and an unknown user are refused.
 */
public class AccountRequestsTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testARegisteredUserAndANewPasswordLogIn() throws Exception {
        EssServer vServer = EssStandInRule.startOnCopy(aTmp.getRoot().toPath());
        String vCustomization = "network.server/url=http://127.0.0.1:" + vServer.getPort()
            + "/\ncontent.dist.server/scheme=http\ncontent.dist.server/host=127.0.0.1\ncontent.dist.server/port="
            + vServer.getPort() + "\n";
        try (FrameworkRunner vFramework = new FrameworkRunner(aTmp.newFolder("framework"), vCustomization, 10)) {
            Assert.assertEquals(Arrays.asList("OK", "NOT_UNIQUE", "logged in", "NOT_EXIST", "OK", "logged in"),
                vFramework.run("com.velnenor.cs.ma.fc.core.adapter", AccountRequests.class,
                    aTmp.getRoot().toPath().resolve("data/received/emmaserver/mail").toString()));
        } finally {
            vServer.stop();
        }
    }
}
