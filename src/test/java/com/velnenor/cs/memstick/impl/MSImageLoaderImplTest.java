package com.velnenor.cs.memstick.impl;

import com.velnenor.cs.memstick.api.MemstickNative;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class MSImageLoaderImplTest {

    @Test
    public void testImageShorterThanTheBufferIsWrittenPaddedToItsLastSector() throws Exception {
        final List<byte[]> vWritten = new ArrayList<byte[]>();
        final List<Long> vAddresses = new ArrayList<Long>();
        MemstickNative vDrive = new MemstickNative() {
            public String[] getInsertedRemovebleDiskList() {
                return new String[0];
            }

            public void open(String pDiskId) {
            }

            public byte[] readBuffer(String pDrive, int pCount, int pTimeout) {
                return MemStickImageTest.bootSector(8);
            }

            public boolean sendData(String pDiskId, byte[] pBuffer, long pAddress) {
                vWritten.add(pBuffer.clone());
                vAddresses.add(pAddress);
                return true;
            }

            public boolean close(String pDiskId) {
                return true;
            }
        };
        // An image of 8 sectors on a drive of 8 sectors, its last sector cut short
        byte[] vImage = Arrays.copyOf(MemStickImageTest.bootSector(8), 4000);
        Arrays.fill(vImage, 512, vImage.length, (byte) 3);

        new MSImageLoaderImpl(vDrive).flashMemoryStick(new ByteArrayInputStream(vImage),
                vImage.length, 'E');

        Assert.assertEquals(Arrays.asList(0L), vAddresses);
        byte[] vExpected = Arrays.copyOf(vImage, 4096);
        Arrays.fill(vExpected, 4000, 4096, (byte) 0xFF);
        Assert.assertArrayEquals(vExpected, vWritten.get(0));
    }
}
