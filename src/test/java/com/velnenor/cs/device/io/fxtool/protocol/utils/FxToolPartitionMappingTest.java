package com.velnenor.cs.device.io.fxtool.protocol.utils;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.fxtool.protocol.PartitionNameException;
import com.velnenor.cs.device.io.fxtool.servicelogic.impl.FxToolServiceLogicUtilsImpl;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630FileToPartitionMapper;
import com.velnenor.swup.device.io.fxtool.servicelogic.sm6375.FXTSM6375FileToPartitionMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the partition that each file of an FxTool service is flashed to: the file name,
 * its shorter forms and the platform's mapping of them are matched against the device's
 * partitions, in the slot of the file ("_other" files go to slot b).
 */
public class FxToolPartitionMappingTest {

    private static final List<String> PARTITIONS = Arrays.asList("boot_a", "boot_b", "keymaster_a",
        "keymaster_b", "fsg", "fsg_b", "system_a", "system_b", "userdata");

    @Test
    public void testAFileGoesToItsPlatformsPartitionInItsSlot() throws Exception {
        FileToPartitionMapper vSm6375 = new FXTSM6375FileToPartitionMapper();
        // The SDM630 map names the partitions of both slots.
        FileToPartitionMapper vSdm630 = new FXTSDM630FileToPartitionMapper();

        Assert.assertEquals("boot_a", partition("kernel_X-FLASH-ALL-1234.sin", vSm6375));
        Assert.assertEquals("system_b", partition("system_other_X-FLASH-ALL-1234.sin", vSm6375));
        Assert.assertEquals("keymaster_a", partition("keymaster64_X-FLASH-ALL-1234.sin", vSdm630));
        Assert.assertEquals("keymaster_b", partition("keymaster64_other_X-FLASH-ALL-1234.sin", vSdm630));
        Assert.assertEquals("fsg", partition("amss_fsg_X-FLASH-ALL-1234.sin", vSdm630));
        Assert.assertEquals("fsg_b", partition("amss_fsg_other_X-FLASH-ALL-1234.sin", vSdm630));
    }

    @Test(expected = PartitionNameException.class)
    public void testAFileOfNoPartitionOfTheDeviceIsRefused() throws Exception {
        partition("modem_X-FLASH-ALL-1234.sin", new FXTSM6375FileToPartitionMapper());
    }

    @Test
    public void testTheDevicesPartitionsReachTheSendOfFilesInAZip() throws Exception {
        ServiceFile vFile = EasyMock.niceMock(ServiceFile.class);
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.expect(vConfig.getIncreaseProgressZipFile(vFile)).andReturn(Optional.empty());
        EasyMock.expect(vConfig.getInputStream(vFile)).andReturn(new ByteArrayInputStream(new byte[0]));
        FxToolProtocol vProtocol = EasyMock.niceMock(FxToolProtocol.class);
        EasyMock.expect(vProtocol.sendFilesInZipFile(EasyMock.anyObject(FxToolChannel.class),
            EasyMock.anyObject(InputStream.class), EasyMock.anyObject(), EasyMock.anyObject(),
            EasyMock.eq(Arrays.asList("build.prop")), EasyMock.eq(PARTITIONS), EasyMock.anyObject(),
            EasyMock.anyObject(), EasyMock.anyObject())).andReturn(Collections.emptyList());
        EasyMock.replay(vFile, vConfig, vProtocol);

        new FxToolServiceLogicUtilsImpl().sendFilesInZipFile(EasyMock.niceMock(FxToolChannel.class), vConfig,
            vProtocol, vFile, new String[] {"build.prop"}, PARTITIONS, Collections.emptyMap());

        EasyMock.verify(vProtocol);
    }

    private static String partition(String pFileName, FileToPartitionMapper pMapper) throws Exception {
        return PartitionParamaterBuilder.getPartitionFromFileName(pFileName, PARTITIONS, pMapper,
            new VirtualPartitions() {});
    }
}
