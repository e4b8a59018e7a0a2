/*
 * Supplies proxy credentials by asking the user in a login dialog. The calling thread posts a task
 * to the event thread that shows and focuses the dialog. It then waits on that task for the
 * dialog's result handle, and waits again on the handle for the user's choice. Cancel yields null,
 * and a failure while waiting is logged, shown in an error dialog and also gives null. Because it
 * blocks on work queued to the event thread, getProxyLoginData must be called from another thread,
 * or the wait never ends.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.startup;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.ui.dialog.DialogResult;
import com.velnenor.cs.ma3.updateservice.ui.dialog.ProxyLoginDialog;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;
import com.velnenor.swup.network.proxy.ProxyLoginData;
import com.velnenor.swup.network.proxy.ProxyLoginDataProvider;
import com.velnenor.swup.network.proxy.SimpleProxyLoginData;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/**
 * Takes care of needed login data.
 */
public class ProxyLoginPresenter implements ProxyLoginDataProvider
{
   private final USWindowAccess aWindow;
   private final LoggerInterface aLogger = LoggingHandler.createLogger("ProxyLoginPresenter");

   /**
    * The constructor.
    * 
    * @param pWindow
    */
   public ProxyLoginPresenter(USWindowAccess pWindow)
   {
      aWindow = pWindow;
   }

   @Override
   public ProxyLoginData getProxyLoginData()
   {
      try
      {
         // Both exception paths fall through to the same error dialog below.
         return getProxyLoginDataImpl();
      }
      catch (InterruptedException lE)
      {
         aLogger.error(UpdateServiceErrorCodes.EC_B6_018,
                       "Failed to get proxy login data: "
                             + lE.getMessage());
      }
      catch (ExecutionException lE)
      {
         aLogger.error(UpdateServiceErrorCodes.EC_B6_018,
                       "Failed to get proxy login data: "
                             + lE.getMessage());
      }
      aWindow.showErrorDialog(USMessages.ProxyLogin_LginErrorTitle,
            USMessages.ProxyLogin_LginErrorMessage);
      return null;
   }

   private ProxyLoginData getProxyLoginDataImpl() throws InterruptedException, ExecutionException
   {
      // The dialog is shown and focused on the event thread, and then get() blocks until the
      // user closes it.
      final ProxyLoginDialog lDialog = new ProxyLoginDialog(USMessages.ProxyLogin_LoginTitle,
            USMessages.ProxyLogin_LoginOKButton, USMessages.ProxyLogin_LoginCancelButton);
      FutureTask<Future<DialogResult>> lShowTask = new FutureTask<Future<DialogResult>>(
            new Callable<Future<DialogResult>>()
            {
               @Override
               public Future<DialogResult> call()
               {
                  Future<DialogResult> lHandle = aWindow.getDialogDisplayer().show(lDialog);
                  lDialog.setComponentFocus();
                  return lHandle;
               }
            });
      SwingUtilities.invokeLater(lShowTask);
      // The outer get yields the handle created on the event thread, and the inner get yields the
      // DialogResult.
      DialogResult lResult = lShowTask.get().get();
      // Any result other than Cancel is treated as a login, and the entered credentials are
      // returned.
      if (lResult == DialogResult.Cancel)
      {
         return null;
      }
      else
      {
         // The password characters are copied into a String for SimpleProxyLoginData.
         return new SimpleProxyLoginData(lDialog.getUsername(), new String(lDialog.getPassword()));
      }
   }
}
