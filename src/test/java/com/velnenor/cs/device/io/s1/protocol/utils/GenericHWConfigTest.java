package com.velnenor.cs.device.io.s1.protocol.utils;

import org.junit.Assert;
import org.junit.Test;

public class GenericHWConfigTest {

    @Test
    public void testNameInsideAnEarlierNameGetsItsOwnEntry() {
        GenericHWConfig vConfig = new GenericHWConfig("APPS:1F:13,PS:2A:05", "1");

        Assert.assertEquals("2A", vConfig.getAID("PS"));
        Assert.assertEquals("05", vConfig.getSEC("PS"));
    }
}
