/*
 * Builds the StartupPage through a SwingWorker and blocks the caller until construction finishes,
 * turning any failure into a logged EmmaRuntimeException.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.startup;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;

import javax.swing.SwingWorker;

/**
 * Creates startup page instances
 */
public class StartupPageFactory
{
   private static final LoggerInterface aLogger = LoggingHandler.createLogger();

   /**
    * Creates startup page
    * 
    * @return Startup page
    */
   public static StartupPage createStartupPage()
   {
       SwingWorker<StartupPage, Void> lWorker = new SwingWorker<StartupPage, Void>()
       {
           @Override
           protected StartupPage doInBackground()
           {
               // The page constructor, which reads the logo image and lays out the progress area,
               // runs on the worker's background thread.
               return new StartupPage();
           }
       };

       aLogger.debug("About to create startup page");
       
       lWorker.execute();
       
       try
       {
           // get blocks until doInBackground returns. An exception thrown there arrives wrapped in
           // ExecutionException, and an interrupt while waiting arrives as InterruptedException;
           // both are caught below.
           StartupPage lStartupPage = lWorker.get();
           
           aLogger.debug("Startup page created");
           
           return lStartupPage;
       }
       catch (Exception lE)
       {
           aLogger.error(UpdateServiceErrorCodes.EC_B6_008,
                         "Failed to create StartupPage: " + lE.getMessage(), lE);
           // Logged and rethrown with the cause kept, so callers see one unchecked exception type.
           throw new EmmaRuntimeException("Failed to create StartupPage: " + lE.getMessage(), lE);
       }
   }

   private StartupPageFactory()
   {
      super();
   }
}
