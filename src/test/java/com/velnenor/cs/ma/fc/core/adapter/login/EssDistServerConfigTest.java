package com.velnenor.cs.ma.fc.core.adapter.login;

import com.velnenor.cs.ma.fc.core.login.CredentialExpiredException;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.communication.manager.EssStandInRule;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;

import java.util.Collections;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Guards the login: EssDistServerConfig logs in through the communication manager, the ESS
 * facade and its HTTP client against the ESS stand-in, and a refusal carries the reason by which the
 * login handler picks its message (LoginErrorStatus names) or asks for a new password. The user's authorities reach
 * the session's permissions, which the service executions and the device sessions ask.
 */
public class EssDistServerConfigTest {

    @Rule
    public EssStandInRule aStandIn = new EssStandInRule();

    @Test
    public void testLoginGivesTheUsersAuthorities() throws Exception {
        new EssDistServerConfig().login("operator", "Operator-Pass-1", EssDistServerConfig.STANDARD_ACCESS_PATH);
        Assert.assertEquals("operator", aStandIn.getCommunicationManager().getCurrentConfiguration().getUsername());
        Assert.assertTrue(aStandIn.getCommunicationManager().getUserAuthorities().isModifyIdentifiersAllowed());
    }

    @Test
    public void testTheUsersPermissionsFollowItsAuthorities() throws Exception {
        UserPermissions vPermissions = SessionProperties.getInstance().getUserPermissions();
        new EssDistServerConfig().login("supervisor", "Supervisor-Pass-1", EssDistServerConfig.STANDARD_ACCESS_PATH);
        Assert.assertTrue(vPermissions.isActivationAllowed());
        Assert.assertTrue(vPermissions.isModifiedBlocked());
        new EssDistServerConfig().login("operator", "Operator-Pass-1", EssDistServerConfig.STANDARD_ACCESS_PATH);
        Assert.assertFalse(vPermissions.isActivationAllowed());
        Assert.assertFalse(vPermissions.isModifiedBlocked());
    }

    @Test
    public void testRefusedLoginsCarryTheirReasons() throws Exception {
        Assert.assertEquals(Collections.singletonList("INVALID_CREDENTIALS"), refusal("operator", "Wrong-Pass-123"));
        Assert.assertEquals(Collections.singletonList("INVALID_CREDENTIALS"), refusal("nobody", "Operator-Pass-1"));
        Assert.assertEquals(Collections.singletonList("LOCKED_OUT"), refusal("lockeduser", "Locked-Pass-123"));
        try {
            new EssDistServerConfig().login("expireduser", "Expired-Pass-123", EssDistServerConfig.STANDARD_ACCESS_PATH);
            Assert.fail("An expired password must be changed first");
        } catch (CredentialExpiredException pEx) {
            Assert.assertEquals("expireduser", pEx.getUserName().getName());
        }
    }

    @Test
    public void testLoginWithoutAnActiveFacadeFails() throws Exception {
        // The rule registers no ESS facade provider, so no server can check the password.
        ServerLoginContextImpl vContext = new ServerLoginContextImpl();
        try {
            vContext.login(new UserName("operator"), new Password("Wrong-Pass-123"));
            Assert.fail("A login that no server checked must fail");
        } catch (LoginFailedException pEx) {
            Assert.assertFalse(vContext.isLoggedIn());
        }
    }

    private static Object refusal(String pUser, String pPassword) throws Exception {
        try {
            new EssDistServerConfig().login(pUser, pPassword, EssDistServerConfig.STANDARD_ACCESS_PATH);
        } catch (CredentialExpiredException pEx) {
            throw pEx;
        } catch (LoginFailedException pEx) {
            return ((AuthorizationException) pEx.getCause()).getReasons();
        }
        throw new AssertionError(pUser + " logged in");
    }
}
