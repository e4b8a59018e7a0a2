package com.velnenor.cs.device.io.dfu.protocol;

import com.velnenor.cs.device.io.dfu.protocol.api.DFUNative;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.generic.checksum.DataChecksum32;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.usbflashnative.api.DFUChannel;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.easymock.Capture;
import org.easymock.CaptureType;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * A DFU file goes to the device as DFU_DNLOAD requests of the device's packet size, without its
 * 16-byte suffix, and ends with a zero-length DFU_DNLOAD only when the CRC of the suffix matches
 * what was sent; otherwise the download is aborted.
 */
public class DFUProtocolImplTest {

    private static final byte[] DATA = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    @Test
    public void testFileIsSentInPacketsAndEndedByAZeroLengthDownload() throws Exception {
        Capture<byte[]> vDownloads = Capture.newInstance(CaptureType.ALL);

        Assert.assertTrue(new DFUProtocolImpl(device()).sendFile(channel(vDownloads, false),
            new ByteArrayInputStream(dfuFile(0)), DATA.length + 16));

        Assert.assertEquals("[[1, 2, 3, 4], [5, 6, 7, 8], [9, 10], []]", toString(vDownloads.getValues()));
    }

    @Test
    public void testFileFromAStreamThatReportsNothingAvailableIsSentWhole() throws Exception {
        Capture<byte[]> vDownloads = Capture.newInstance(CaptureType.ALL);
        InputStream vStream = new FilterInputStream(new ByteArrayInputStream(dfuFile(0))) {
            @Override
            public int available() {
                return 0;
            }
        };

        Assert.assertTrue(new DFUProtocolImpl(device()).sendFile(channel(vDownloads, false), vStream,
            DATA.length + 16));

        Assert.assertEquals("[[1, 2, 3, 4], [5, 6, 7, 8], [9, 10], []]", toString(vDownloads.getValues()));
    }

    @Test
    public void testFileWithWrongCrcIsAborted() throws Exception {
        Capture<byte[]> vDownloads = Capture.newInstance(CaptureType.ALL);
        DFUChannel vChannel = channel(vDownloads, true);

        try {
            new DFUProtocolImpl(device()).sendFile(vChannel, new ByteArrayInputStream(dfuFile(1)), DATA.length + 16);
            Assert.fail("A wrong CRC must stop the download");
        } catch (LocalIoException pEx) {
            Assert.assertEquals("[[1, 2, 3, 4], [5, 6, 7, 8], [9, 10]]", toString(vDownloads.getValues()));
            EasyMock.verify(vChannel);
        }
    }

    /**
     * The data followed by its suffix, whose CRC is off by the given amount.
     */
    private static byte[] dfuFile(int pCrcError) {
        byte[] vSuffix = {0, 0, 0x12, 0x34, (byte) 0xCE, 0x0F, 0, 1, 'U', 'F', 'D', 0x10, 0, 0, 0, 0};
        DataChecksum32 vCrc = new DataChecksum32();
        vCrc.resetForDFU();
        vCrc.update(DATA);
        vCrc.update(Arrays.copyOf(vSuffix, 12));
        long vValue = vCrc.getChecksum() + pCrcError;
        for (int vI = 0; vI < 4; vI++) {
            vSuffix[12 + vI] = (byte) (vValue >> (8 * vI));
        }
        byte[] vFile = Arrays.copyOf(DATA, DATA.length + 16);
        System.arraycopy(vSuffix, 0, vFile, DATA.length, 16);
        return vFile;
    }

    private static DFUNative device() throws Exception {
        DFUNative vNative = EasyMock.niceMock(DFUNative.class);
        EasyMock.expect(vNative.getPacketSize(EasyMock.anyString())).andReturn(4).anyTimes();
        EasyMock.replay(vNative);
        return vNative;
    }

    /**
     * A device that is idle, takes every download and is ready for more after each.
     */
    private static DFUChannel channel(Capture<byte[]> pDownloads, boolean pExpectAbort) throws Exception {
        DFUChannel vChannel = EasyMock.niceMock(DFUChannel.class);
        EasyMock.expect(vChannel.getUniqueDeviceId()).andReturn(new UniqueDeviceId("USB\\VID_0FCE&PID_B00B\\1"))
            .anyTimes();
        EasyMock.expect(vChannel.getStateDFU()).andReturn(0x02).andReturn(0x05).anyTimes();
        EasyMock.expect(vChannel.getStatusDFU()).andReturn(new byte[6]).anyTimes();
        EasyMock.expect(vChannel.downloadDFU(EasyMock.capture(pDownloads))).andReturn(true).anyTimes();
        if (pExpectAbort) {
            EasyMock.expect(vChannel.abortDFU()).andReturn(true).atLeastOnce();
        }
        EasyMock.replay(vChannel);
        return vChannel;
    }

    private static String toString(List<byte[]> pArrays) {
        StringBuilder vText = new StringBuilder();
        for (byte[] vArray : pArrays) {
            vText.append(vText.length() == 0 ? "" : ", ").append(Arrays.toString(vArray));
        }
        return "[" + vText + "]";
    }
}
