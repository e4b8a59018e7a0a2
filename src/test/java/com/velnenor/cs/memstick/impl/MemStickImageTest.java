package com.velnenor.cs.memstick.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class MemStickImageTest {

    /** A FAT16 boot sector of the given number of 512-byte sectors. */
    static byte[] bootSector(int pTotalSectors) {
        byte[] vSector = new byte[512];
        vSector[0] = (byte) 0xEB;
        vSector[2] = (byte) 0x90;
        vSector[0x0B] = 0x00; // 512 bytes per sector
        vSector[0x0C] = 0x02;
        vSector[0x0D] = 1; // sectors per cluster
        vSector[0x0E] = 1; // reserved sectors
        vSector[0x10] = 2; // FATs
        vSector[0x13] = (byte) pTotalSectors;
        vSector[0x14] = (byte) (pTotalSectors >> 8);
        vSector[0x16] = 1; // FAT size, so FAT12/16
        vSector[510] = 0x55;
        vSector[511] = (byte) 0xAA;
        return vSector;
    }

    /** The payload as B01 data: an S0 line, S3 lines of 16 bytes and an S9 line. */
    static byte[] toB01(byte[] pPayload) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        vOut.write('S');
        vOut.write('0');
        vOut.write(2);
        vOut.write(0);
        vOut.write(0);
        for (int vI = 0; vI < pPayload.length; vI += 16) {
            vOut.write('S');
            vOut.write('3');
            vOut.write(4 + 16 + 1);
            vOut.write(vI >> 24);
            vOut.write(vI >> 16);
            vOut.write(vI >> 8);
            vOut.write(vI);
            vOut.write(pPayload, vI, 16);
            vOut.write(0);
        }
        vOut.write('S');
        vOut.write('9');
        vOut.write(5);
        vOut.write(new byte[5], 0, 5);
        return vOut.toByteArray();
    }

    @Test
    public void testB01ImageIsReadInOrderInChunksOfAnySize() throws Exception {
        byte[] vPayload = new byte[4096];
        for (int vI = 512; vI < vPayload.length; vI++) {
            vPayload[vI] = (byte) (vI * 7 % 251);
        }
        System.arraycopy(bootSector(8), 0, vPayload, 0, 512);
        byte[] vB01 = toB01(vPayload);

        // 1536 raw bytes, read to find the boot sector, end inside a line.
        MemStickImage vImage = new MemStickImage(new ByteArrayInputStream(vB01), vB01.length);
        Assert.assertEquals(MemStickImage.IMAGE_TYPE_B01_IMAGE, vImage.getImageType());

        vImage.resetImageStream();
        ByteArrayOutputStream vRead = new ByteArrayOutputStream();
        byte[] vFirst = new byte[1024];
        vRead.write(vFirst, 0, vImage.readData(vFirst, 0));
        // Small reads are served from what is left over from the first one; reads that go on
        // past the payload's length are cut off.
        byte[] vChunk = new byte[16];
        for (int vN = vImage.readData(vChunk, 0); vN > 0 && vRead.size() <= vPayload.length;
                vN = vImage.readData(vChunk, 0)) {
            vRead.write(vChunk, 0, vN);
        }
        Assert.assertArrayEquals(vPayload, vRead.toByteArray());
    }

    @Test
    public void testB01InputEndingAtALineEndIsParsed() {
        byte[] vPayload = new byte[32];
        Arrays.fill(vPayload, (byte) 7);
        byte[] vB01 = toB01(vPayload);
        // The S0 line and both S3 lines, without the S9 line.
        byte[] vInput = Arrays.copyOf(vB01, 5 + 2 * 24);
        byte[] vOutput = new byte[64];

        B01ParserResult vResult = new B01Parser().parseB01Data(vInput, 0, vOutput);

        Assert.assertEquals(32, vResult.getNbrOfBytesParsed());
        Assert.assertEquals(0, vResult.getNbrOfBytesLeft());
        Assert.assertArrayEquals(vPayload, Arrays.copyOf(vOutput, 32));
    }

    @Test
    public void testDataImageWithPartitionBeyondTheFirstBlocksOpens() throws Exception {
        byte[] vImageData = new byte[8192];
        // Master boot record whose partition starts at sector 8, past the 1536 buffered bytes
        System.arraycopy(bootSector(8), 0, vImageData, 0, 512);
        vImageData[446] = (byte) 0x80;
        vImageData[454] = 8;
        System.arraycopy(bootSector(8), 0, vImageData, 4096, 512);

        MemStickImage vImage = new MemStickImage(new ByteArrayInputStream(vImageData),
                vImageData.length);

        Assert.assertEquals(4096, vImage.getFatStartAddress());
        Assert.assertEquals(8, vImage.getTotalNumberOfSectors());
    }
}
