package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The MSM8994 HW colour id service sends the file of the colour the user selects; a cancelled
 * selection sends nothing and leaves the S1 session open.
 */
public class S1MSM8994SetHWColorIdTest {

    @Test
    public void testSelectedColourIsSentAndCancelSendsNothing() throws Exception {
        ExecutingContext vContext = S1LogicFixture.context(Color.RED, "35000000000001");
        EasyMock.expect(vContext.makeSelection(EasyMock.anyString(), EasyMock.anyObject(), EasyMock.isNull()))
            .andReturn(null).andReturn("Black");
        EasyMock.replay(vContext);
        ExecutingServiceConfig vConfig = S1LogicFixture.config("SET_HW_COLOR_ID", "colours");
        S1LogicFixture vFixture = new S1LogicFixture();
        S1MSM8994SetHWColorId vLogic = new S1MSM8994SetHWColorId(S1LogicFixture.protocol(), vFixture.utils());

        Assert.assertEquals(ServiceResultType.USER_CANCELED, vLogic.execute(vContext, vConfig).getResultType());
        Assert.assertFalse(vFixture.calls().contains("sendFileInZipFile"));
        Assert.assertFalse(vFixture.calls().contains("closeS1"));
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, vLogic.execute(vContext, vConfig).getResultType());

        Assert.assertEquals("colours", String.valueOf(vFixture.arguments("sendFileInZipFile")[3]));
        Assert.assertEquals("black.ta", vFixture.arguments("sendFileInZipFile")[4]);
        Assert.assertTrue(vFixture.calls().contains("closeS1"));
    }
}
