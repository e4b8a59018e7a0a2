package com.velnenor.cs.device.io.s1.servicelogic.msm8x60;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.device.io.s1.servicelogic.S1TAFixture;
import com.velnenor.cs.device.io.s1.servicelogic.impl.S1ServiceLogicUtilsImpl;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.ServiceExecutionTrackingUtilsImpl;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.easymock.Capture;
import org.easymock.CaptureType;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The KDDI product id update of the MSM8x60 logics with the S1 utilities: the phone's id is read
 * from its TA unit and offered to the user, who is asked again while the id is not five letters and
 * six digits; the new id is written to the same unit, and the tracking keeps both.
 */
public class S1MSM8x60UpdateProductIdTest {

    private static final String OLD_ID = "ABCDE123456";

    private static final String NEW_ID = "KDDIX654321";

    @Test
    public void testTheEnteredIdIsWrittenOnceValid() throws Exception {
        ExecutingContext vContext = S1LogicFixture.context(Color.RED, "35600000000001");
        EasyMock.expect(vContext.getTextInput("Please provide the new product id", OLD_ID)).andReturn("BAD1");
        EasyMock.expect(vContext.getTextInput("invalid product id please try again", OLD_ID)).andReturn(NEW_ID);
        EasyMock.replay(vContext);
        Capture<TAUnit> vWritten = Capture.newInstance(CaptureType.ALL);
        ServiceExecutionTrackingUtilsImpl vTracking = new ServiceExecutionTrackingUtilsImpl(null);

        Assert.assertEquals(ServiceResultType.SUCCESSFUL, new S1MSM8x60UpdateProductId(
            S1TAFixture.protocol(vWritten, new TAUnit(2042, OLD_ID.getBytes(StandardCharsets.US_ASCII))),
            new S1ServiceLogicUtilsImpl()).execute(vContext, S1TAFixture.config(vTracking)).getResultType());

        EasyMock.verify(vContext);
        Assert.assertEquals(1, vWritten.getValues().size());
        Assert.assertEquals(2042, vWritten.getValue().getUnitNumber());
        Assert.assertEquals(NEW_ID, new String(vWritten.getValue().getUnitData(), StandardCharsets.US_ASCII));
        Assert.assertEquals(Optional.of(OLD_ID), vTracking.getOriginalProductID());
        Assert.assertEquals(Optional.of(NEW_ID), vTracking.getUpdatedProductID());
    }
}
