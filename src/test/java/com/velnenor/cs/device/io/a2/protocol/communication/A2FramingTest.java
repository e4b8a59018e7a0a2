package com.velnenor.cs.device.io.a2.protocol.communication;

import com.velnenor.cs.device.io.a2.protocol.ProtromProtocolImpl;
import com.velnenor.cs.device.io.a2.protocol.command.A2CRC16;
import com.velnenor.cs.device.io.a2.protocol.command.A2DataPacket;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.request.PhoneLockResetRequest;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.Arrays;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * A2 packets on the wire: a start byte, the protocol, origin, destination and sequence, the data
 * with its length (LSB first) and a CRC over all of it; what precedes a start byte is skipped, a
 * packet whose CRC does not match is dropped, a loader sent over PROTROM stops at a header
 * that the phone refuses, and a received command decodes as the command that was sent.
 */
public class A2FramingTest {

    private final ByteArrayOutputStream aWritten = new ByteArrayOutputStream();

    @Test
    public void testProtromMessageIsFramedAndReadBackAfterLineNoise() throws Exception {
        StreamingChannel vChannel = channel(new byte[0]);
        A2ConnectionHelper.getInstance().getConnection(vChannel, (byte) 0xFB, (byte) 0xEE)
            .sendMessage(new ResultPduProtromMessage(false), 1000);

        byte[] vFrame = aWritten.toByteArray();
        byte[] vFrameWithoutCrc = Arrays.copyOf(vFrame, vFrame.length - 2);
        Assert.assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xFB, (byte) 0xEE, (byte) 0xEE, 0, 2, 0, 4, 1},
            vFrameWithoutCrc);
        A2CRC16 vCrc = new A2CRC16();
        vCrc.update(vFrameWithoutCrc);
        Assert.assertArrayEquals(ByteUtils.shortToBytes(vCrc.getCrc(), true),
            Arrays.copyOfRange(vFrame, vFrame.length - 2, vFrame.length));

        byte[] vNoiseAndFrame = new byte[vFrame.length + 2];
        vNoiseAndFrame[0] = 0x13;
        System.arraycopy(vFrame, 0, vNoiseAndFrame, 2, vFrame.length);
        ResultPduProtromMessage vRead = (ResultPduProtromMessage) A2ConnectionHelper.getInstance()
            .getConnection(channel(vNoiseAndFrame), (byte) 0xFB, (byte) 0xEE).receiveMessage(1000);
        Assert.assertFalse(vRead.isSuccess());
    }

    @Test
    public void testPacketWithWrongCrcIsDropped() throws Exception {
        byte[] vFrame = new A2DataPacket(new byte[] {7, 8}, (byte) 1, (byte) 0, (byte) 1, (byte) 0).toByteArray();
        vFrame[vFrame.length - 1] ^= 1;

        // The factory reads after the start byte.
        Assert.assertNull(A2PacketFactory.createPacket(channel(Arrays.copyOfRange(vFrame, 1, vFrame.length))));
    }

    @Test
    public void testProtromFileStopsAtRefusedHeader() throws Exception {
        StreamingChannel vChannel = channel(new A2ProtromPacket(new ResultPduProtromMessage(false).toByteArray())
            .toByteArray());
        byte[] vFile = {8, 0, 0, 0, 'h', 'e', 'a', 'd', 'p', 'a', 'y', 'l', 'o', 'a', 'd'};

        try {
            new ProtromProtocolImpl().sendProtromFile(vChannel, new ByteArrayInputStream(vFile));
            Assert.fail("The refused header must stop the sending");
        } catch (RemoteErrorException pEx) {
            Assert.assertArrayEquals(new A2ProtromPacket(new HeaderPduProtromMessage(Arrays.copyOf(vFile, 8))
                .toByteArray()).toByteArray(), aWritten.toByteArray());
        }
    }

    @Test
    public void testPhoneLockResetRequestDecodesAsPhoneLockReset() throws Exception {
        ApplicationLayerCommand vDecoded = PhoneLockResetRequest.decodeFromStream(new ByteArrayInputStream(new byte[0]));

        Assert.assertEquals(new PhoneLockResetRequest().getCommand(), vDecoded.getCommand());
    }

    /**
     * A channel that reads the given bytes and keeps what is written to it.
     */
    private StreamingChannel channel(byte[] pToRead) throws Exception {
        ByteArrayInputStream vInput = new ByteArrayInputStream(pToRead);
        StreamingChannel vChannel = EasyMock.niceMock(StreamingChannel.class);
        EasyMock.expect(vChannel.getSubChannel(StreamingChannel.class)).andReturn(vChannel).anyTimes();
        EasyMock.expect(vChannel.readBytes(EasyMock.anyInt())).andAnswer(() -> {
            byte[] vRead = vInput.readNBytes((Integer) EasyMock.getCurrentArgument(0));
            if (vRead.length < (Integer) EasyMock.getCurrentArgument(0)) {
                throw new EOFException();
            }
            return vRead;
        }).anyTimes();
        EasyMock.expect(vChannel.writeBytes(EasyMock.anyObject())).andAnswer(() -> {
            aWritten.write((byte[]) EasyMock.getCurrentArgument(0));
            return true;
        }).anyTimes();
        EasyMock.replay(vChannel);
        return vChannel;
    }
}
