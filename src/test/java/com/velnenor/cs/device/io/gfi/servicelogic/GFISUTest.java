package com.velnenor.cs.device.io.gfi.servicelogic;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.statistics.StatisticsUtil;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.WorkProgress;
import com.velnenor.cs.device.io.gfi.GFIProtocol;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The GFI software update flashes each file of the application software zip: a step that the
 * device refuses fails the service before the device is shut down, and the software is stored in
 * the statistics of the execution only after a whole run.
 */
public class GFISUTest {

    @Test
    public void testRefusedFlashFailsTheServiceAndAWholeRunStoresTheSoftware() throws Exception {
        GFIProtocol vProtocol = EasyMock.createMock(GFIProtocol.class);
        EasyMock.expect(vProtocol.openFlashStream(EasyMock.anyObject(), EasyMock.eq(1)))
            .andThrow(new IOException("refused")).andReturn(4);
        vProtocol.writeFlashStream(EasyMock.anyObject(), EasyMock.aryEq(new byte[] {1, 2, 3, 4}));
        vProtocol.writeFlashStream(EasyMock.anyObject(), EasyMock.aryEq(new byte[] {5}));
        vProtocol.closeFlashStream(EasyMock.anyObject());
        EasyMock.expect(vProtocol.shutdown(EasyMock.anyObject())).andReturn(0);
        StatisticsUtil vStatistics = EasyMock.createMock(StatisticsUtil.class);
        vStatistics.storeSoftwareAfter(StatisticsUtil.SoftwareComponent.SW1, "CXC1", "R2A");
        TessFile vFile = EasyMock.niceMock(TessFile.class);
        EasyMock.expect(vFile.getProperty("Id")).andReturn("CXC1").anyTimes();
        EasyMock.expect(vFile.getVersion()).andReturn("R2A").anyTimes();
        ExecutingContext vContext = EasyMock.niceMock(ExecutingContext.class);
        EasyMock.expect(vContext.getChannel()).andReturn(EasyMock.niceMock(GenericChannel.class)).anyTimes();
        EasyMock.expect(vContext.getStatistics()).andReturn(vStatistics).anyTimes();
        EasyMock.expect(vContext.additionalWork(EasyMock.anyObject(), EasyMock.anyInt(), EasyMock.anyInt()))
            .andReturn(EasyMock.niceMock(WorkProgress.class)).anyTimes();
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.expect(vConfig.getAttribute(TessFile.class, GFISU.APPSW_FILE_KEY)).andReturn(vFile).anyTimes();
        EasyMock.expect(vConfig.getInputStream(vFile)).andAnswer(() -> zipOf(new byte[] {1, 2, 3, 4, 5})).anyTimes();
        EasyMock.replay(vProtocol, vStatistics, vFile, vContext, vConfig);
        GFISU vLogic = new GFISU(vProtocol, new GFISerivceLogicUtils());

        Assert.assertEquals(ServiceResultType.SERVICE_FAILED, vLogic.execute(vContext, vConfig).getResultType());
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, vLogic.execute(vContext, vConfig).getResultType());
        EasyMock.verify(vProtocol, vStatistics);
    }

    private static ByteArrayInputStream zipOf(byte[] pContent) throws IOException {
        ByteArrayOutputStream vZip = new ByteArrayOutputStream();
        try (ZipOutputStream vOut = new ZipOutputStream(vZip)) {
            vOut.putNextEntry(new ZipEntry("app.bin"));
            vOut.write(pContent);
        }
        return new ByteArrayInputStream(vZip.toByteArray());
    }
}
