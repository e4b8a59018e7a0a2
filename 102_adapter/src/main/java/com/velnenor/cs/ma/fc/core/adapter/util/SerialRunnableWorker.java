/*
 * Runs queued Runnables in submission order on one daemon thread. Work submitted before
 * startWorking waits in the deque; stop interrupts and joins the thread, leaving any still-queued
 * tasks unrun.
 */
package com.velnenor.cs.ma.fc.core.adapter.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Runs submitted Runnables one at a time on a separate thread.
 */
public class SerialRunnableWorker implements RunnableWorker
{
   private static LoggerInterface aLogger = LoggingHandler.createLogger();

   private final LinkedBlockingDeque<Runnable> aWorkQueue;

   private Thread aWorkThread;

   public SerialRunnableWorker()
   {
      aWorkQueue = new LinkedBlockingDeque<>();
   }

   @Override
   public synchronized void submitWork(Runnable _run)
   {
      aWorkQueue.addLast(_run);
   }

   public synchronized void startWorking()
   {
      // Lets startWorking return only once the worker thread is running.
      final CountDownLatch vStartSignal = new CountDownLatch(1);

      aWorkThread = new Thread(new Runnable()
      {

         @Override
         public void run()
         {
            vStartSignal.countDown();
            try
            {
               while(true)
               {
                  // Blocks on an empty queue; the interrupt sent by stop ends the loop here.
                  Runnable run = aWorkQueue.takeFirst();
                  try
                  {
                     run.run();
                  }
                  catch (RuntimeException e)
                  {
                     // A task's RuntimeException is logged and the loop continues with the next
                     // task.
                     aLogger.error(CoreAdapterErrorCodes.EC_B5_04F,
                              "Got exception from listener:" + e.getMessage(), e);
                  }
               }
            }
            catch (InterruptedException e)
            {
               // Stop working
            }
            catch (Throwable e)
            {
               // Any other Throwable, such as an Error, is logged and ends the thread.
               aLogger.error(CoreAdapterErrorCodes.EC_B5_04F,
                        "Got exception from listener:" + e.getMessage(), e);
            }
         }
      }, "SerialRunnableWorkerThread");

      // As a daemon, the idle worker does not keep the JVM alive.
      aWorkThread.setDaemon(true);
      aWorkThread.start();
      try
      {
         vStartSignal.await();
      }
      catch (InterruptedException e)
      {
         // Do nothing
      }
   }

   public synchronized void stop()
   {
      // Skipped when startWorking was never called.
      if(aWorkThread != null)
      {
         aWorkThread.interrupt();
         try
         {
            // Waits for a running task to finish before returning.
            aWorkThread.join();
         }
         catch (InterruptedException e)
         {
            // Do nothing
         }
      }
   }

}
