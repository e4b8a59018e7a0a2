package com.velnenor.cs.ma.domain.ta;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class TAFileParserImplTest {

    @Test
    public void testParsesWhatTAUtilsFormats() {
        byte[] vLarge = new byte[300];
        vLarge[299] = 0x7f;
        byte[] vFile = TAUtils.formatTaData(TAUtils.MISC_TA_PARTITION,
            Arrays.asList(new TAUnit(2010, new byte[] {1, (byte) 0xab}), new TAUnit(0xffffffffL, vLarge)));

        TAFileParserImpl vParser = new TAFileParserImpl(new ByteArrayInputStream(vFile));

        Assert.assertEquals(TAUtils.MISC_TA_PARTITION, vParser.getPartition());
        Assert.assertTrue(vParser.overridePartition());
        Assert.assertEquals(2010, vParser.getNextUnit());
        Assert.assertArrayEquals(new byte[] {1, (byte) 0xab}, vParser.getUnitData());
        Assert.assertEquals(0xffffffffL, vParser.getNextUnit());
        Assert.assertArrayEquals(vLarge, vParser.getUnitData());
        Assert.assertEquals(-1, vParser.getNextUnit());
    }

    @Test(expected = TAFileParseException.class)
    public void testUnitShorterThanItsLengthIsRejected() {
        new TAFileParserImpl(new ByteArrayInputStream("7da 3 01 02\n".getBytes(StandardCharsets.US_ASCII)));
    }
}
