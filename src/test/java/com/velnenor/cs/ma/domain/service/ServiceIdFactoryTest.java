package com.velnenor.cs.ma.domain.service;

import org.junit.Assert;
import org.junit.Test;

public class ServiceIdFactoryTest {

    @Test
    public void testEveIdsAreParsedAndOthersAreNot() {
        ServiceId vId = ServiceIdFactory.parse("EveId:4711");

        Assert.assertEquals(new ServiceIdImpl("4711"), vId);
        Assert.assertEquals("EveId:4711", vId.getAsString());
        Assert.assertNull(ServiceIdFactory.parse(new LegacyServiceId(12, 3).getAsString()));
    }
}
