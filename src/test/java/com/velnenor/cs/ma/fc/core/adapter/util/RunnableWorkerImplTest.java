package com.velnenor.cs.ma.fc.core.adapter.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the event worker of the core (CoreStarterImpl), which hands the changes of the connector
 * and device unit models to their listeners: a listener that throws does not stop the changes that
 * follow from reaching the listeners.
 */
public class RunnableWorkerImplTest {

    @Test
    public void testWorkAfterAFailingTaskStillRuns() throws Exception {
        RunnableWorkerImpl vWorker = new RunnableWorkerImpl();
        vWorker.startWorking();
        try {
            CountDownLatch vDone = new CountDownLatch(1);
            vWorker.submitWork(() -> {
                throw new IllegalStateException("listener failed");
            });
            vWorker.submitWork(vDone::countDown);
            Assert.assertTrue("the work after a failing task did not run", vDone.await(5, TimeUnit.SECONDS));
        } finally {
            vWorker.stop();
        }
    }
}
