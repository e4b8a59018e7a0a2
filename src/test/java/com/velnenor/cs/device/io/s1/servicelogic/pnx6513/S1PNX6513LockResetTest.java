package com.velnenor.cs.device.io.s1.servicelogic.pnx6513;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.device.io.s1.servicelogic.S1TAFixture;
import com.velnenor.cs.device.io.s1.servicelogic.impl.S1ServiceLogicUtilsImpl;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.ta.TAUnit;

import org.easymock.Capture;
import org.easymock.CaptureType;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The PNX6513 logics with the S1 utilities: the phone lock reset clears the phone lock unit, and
 * the content refresh of a swap clears the total call time unit and then the phone lock unit.
 */
public class S1PNX6513LockResetTest {

    @Test
    public void testPhoneLockResetClearsThePhoneLock() throws Exception {
        Capture<TAUnit> vWritten = Capture.newInstance(CaptureType.ALL);

        Assert.assertEquals(ServiceResultType.SUCCESSFUL, new S1PNX6513PhoneLockReset(S1TAFixture.protocol(vWritten),
            new S1ServiceLogicUtilsImpl()).execute(context(false), S1TAFixture.config(null)).getResultType());

        Assert.assertEquals(1, vWritten.getValues().size());
        Assert.assertEquals(2040, vWritten.getValue().getUnitNumber());
        Assert.assertArrayEquals(new byte[] {0}, vWritten.getValue().getUnitData());
    }

    @Test
    public void testSwapRefreshClearsTheCallTimeAndThePhoneLock() throws Exception {
        Capture<TAUnit> vWritten = Capture.newInstance(CaptureType.ALL);

        Assert.assertEquals(ServiceResultType.SUCCESSFUL, new S1PNX6513SUCR(S1TAFixture.protocol(vWritten),
            new S1ServiceLogicUtilsImpl()).execute(context(true), S1TAFixture.config(null)).getResultType());

        Assert.assertEquals(2, vWritten.getValues().size());
        Assert.assertEquals(2041, vWritten.getValues().get(0).getUnitNumber());
        Assert.assertArrayEquals(new byte[4], vWritten.getValues().get(0).getUnitData());
        Assert.assertEquals(2040, vWritten.getValues().get(1).getUnitNumber());
    }

    private static ExecutingContext context(boolean pSwap) {
        ExecutingContext vContext = S1LogicFixture.context(Color.RED, "35000000000001");
        EasyMock.expect(vContext.isSwapEnabled()).andReturn(pSwap).anyTimes();
        EasyMock.replay(vContext);
        return vContext;
    }
}
