package com.velnenor.cs.ma.client.yubikey;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.client.yubikey.services.YubiKeyService;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.communication.manager.EssStandInRule;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Guards the signed operations with a YubiKey's access token against the ESS stand-in: a token
 * that the server gave for a key's one-time password is valid and signs; a token the server does
 * not know is refused, and the refusal becomes the token's state and the service's result.
 */
public class YubiKeyServiceTest {

    private static final String ONE_TIME_PASSWORD = "ccccccbehrkj" + "dteffujehknhfjbrjnlnldnhcujvddbi";

    @Rule
    public EssStandInRule aStandIn = new EssStandInRule();

    private CommunicationManager aManager;
    private YubiKeyService aService = new YubiKeyService();

    @Before
    public void setUp() throws Exception {
        aManager = aStandIn.getCommunicationManager();
        aManager.createServerFacade("operator", "Operator-Pass-1", "/restricted", true);
    }

    @Test
    public void testTokenOfOneTimePasswordSigns() throws Exception {
        String vAccessToken = aManager.requestAccessToken(ONE_TIME_PASSWORD,
            SessionProperties.getInstance().getInstallationId());
        IYubiKeyToken vToken = aService.createNewToken(vAccessToken, 3600000L);
        aManager.setJwtToken(vToken);

        Assert.assertTrue(vToken.isValid());
        Assert.assertEquals(32, aService.signedRemoteUnlock("350000000000014", ProdModeType.LIVE,
            new byte[] {1, 2, 3}).getUnlockCode().length);
        SecsUnit[] vSigned = aService.simlockSignature("350000000000014",
            new SecsUnit[] {new SecsUnit("TA_SIMLOCK_DATA", new byte[] {4, 5})}).getSecsUnits();
        Assert.assertEquals(Arrays.asList("TA_SIMLOCK_DATA", "SIGNATURE"),
            Arrays.stream(vSigned).map(SecsUnit::getUnitName).collect(Collectors.toList()));
        Assert.assertArrayEquals(new byte[] {4, 5}, vSigned[0].getUnitData());
    }

    @Test
    public void testUnknownTokenIsRefused() throws Exception {
        String vUnknown = JWT.create().withIssuedAt(new Date())
            .withExpiresAt(new Date(System.currentTimeMillis() + 7200000L)).sign(Algorithm.HMAC256("not the server's"));
        IYubiKeyToken vToken = aService.createNewToken(vUnknown, 3600000L);
        aManager.setJwtToken(vToken);

        try {
            aService.signedRemoteUnlock("350000000000014", ProdModeType.LIVE, new byte[] {1, 2, 3});
            Assert.fail("The server signed with a token it does not know");
        } catch (Exception pEx) {
            Assert.assertEquals(ServiceResultType.YUBIKEY_TOKEN_IS_INVALID, aService.getServiceResultType(pEx));
        }
        Assert.assertFalse(vToken.hasToken());
        Assert.assertEquals("images/16x32-token-expired.png", vToken.getImageKey(false));
    }
}
