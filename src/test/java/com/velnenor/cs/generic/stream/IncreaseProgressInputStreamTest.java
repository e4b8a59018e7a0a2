package com.velnenor.cs.generic.stream;

import com.velnenor.cs.generic.progress.ProgressMonitor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class IncreaseProgressInputStreamTest {

    @Test
    public void testReadBytesAreReportedInKilobyteUnits() throws Exception {
        AtomicInteger vWorked = new AtomicInteger();
        ProgressMonitor vMonitor = EasyMock.niceMock(ProgressMonitor.class);
        vMonitor.worked(EasyMock.anyInt());
        EasyMock.expectLastCall().andAnswer(() -> {
            vWorked.addAndGet((Integer) EasyMock.getCurrentArguments()[0]);
            return null;
        }).anyTimes();
        EasyMock.replay(vMonitor);

        try (InputStream vIn = new IncreaseProgressInputStream(new ByteArrayInputStream(new byte[3 * 1024 + 100]),
            vMonitor)) {
            byte[] vBuffer = new byte[700];
            while (vIn.read(vBuffer, 0, vBuffer.length) >= 0) {
                // reads to the end in pieces that are no whole units
            }
        }

        Assert.assertEquals(3, vWorked.get());
    }
}
