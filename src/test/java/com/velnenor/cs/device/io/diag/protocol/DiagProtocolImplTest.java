package com.velnenor.cs.device.io.diag.protocol;

import com.velnenor.cs.device.io.diag.APN;
import com.velnenor.cs.device.io.diag.DiagException;
import com.velnenor.cs.device.io.diag.protocol.api.DiagCallbackHandler;
import com.velnenor.cs.device.io.diag.protocol.api.DiagNative;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * DIAG settings are raw commands: an extended command (0x80 0xFA) carries an APN in its fixed
 * layout and may answer later through a delayed response; a setting command ('K' 0xFA) that the
 * device answers with a failing status fails.
 */
public class DiagProtocolImplTest {

    private static final int HANDLE = 7;

    @Test
    public void testApnIsWrittenAndReadInTheExtendedLayout() throws Exception {
        Capture<byte[]> vCommand = Capture.newInstance();
        DiagNative vNative = EasyMock.niceMock(DiagNative.class);
        EasyMock.expect(vNative.sendRawCommand(EasyMock.eq(HANDLE), EasyMock.capture(vCommand)))
            .andReturn(bytes(0x80, 0xFA, 0x11, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        EasyMock.expect(vNative.sendRawCommand(HANDLE, bytes(0x80, 0xFA, 0x10, 0, 3)))
            .andReturn(bytes(0x80, 0xFA, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                3, 'I', 'P', 'V', '6', 0, 0, 0, 1, 3, 0, 0, 0, 'n', 'e', 't'));
        EasyMock.replay(vNative);
        DiagProtocolImpl vProtocol = new DiagProtocolImpl(vNative);
        APN vApn = new APN();
        vApn.setApnClass(APN.APN_CLASS_INTERNET);
        vApn.setIPType(APN.APNIPType.IPV6);
        vApn.setEnabled(true);
        vApn.setNI("net");

        vProtocol.setAPN(HANDLE, vApn);
        APN vRead = vProtocol.getAPN(HANDLE, APN.APN_CLASS_INTERNET);

        Assert.assertArrayEquals(bytes(0x80, 0xFA, 0x11, 0, 3, 'I', 'P', 'V', '6', 0, 0, 0, 1, 3, 0, 0, 0, 'n', 'e', 't'),
            vCommand.getValue());
        Assert.assertEquals(vApn.toString(), vRead.toString());
    }

    @Test
    public void testCommandInProgressAnswersThroughTheDelayedResponse() throws Exception {
        DiagNative vNative = EasyMock.niceMock(DiagNative.class);
        EasyMock.expect(vNative.sendRawCommand(HANDLE, bytes(0x80, 0xFA, 0x12, 0))).andAnswer(() -> {
            // The library calls back with the delayed response: status 0, id 1, count 1, data.
            DiagCallbackHandler.getInstance().handleCallback(HANDLE,
                bytes(0x80, 0xFA, 0x12, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 1));
            return bytes(0x80, 0xFA, 0x12, 0, 1, 0, 0, 0, 1, 0, 0, 0);
        });
        EasyMock.replay(vNative);

        Assert.assertTrue(new DiagProtocolImpl(vNative).getLTETestMode(HANDLE));
    }

    @Test(expected = DiagException.class)
    public void testSettingRefusedByTheDeviceFails() throws Exception {
        DiagNative vNative = EasyMock.niceMock(DiagNative.class);
        EasyMock.expect(vNative.sendRawCommand(HANDLE, bytes('K', 0xFA, 0x03, 0, 1)))
            .andReturn(bytes('K', 0xFA, 0x03, 0, 2, 0, 0, 0));
        EasyMock.replay(vNative);

        new DiagProtocolImpl(vNative).setHiddenMenu(HANDLE, true);
    }

    private static byte[] bytes(int... pValues) {
        byte[] vBytes = new byte[pValues.length];
        for (int vI = 0; vI < pValues.length; vI++) {
            vBytes[vI] = (byte) pValues[vI];
        }
        return vBytes;
    }
}
