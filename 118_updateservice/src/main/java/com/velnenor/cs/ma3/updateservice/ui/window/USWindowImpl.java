/*
 * Owns the main window and is the entry point for showing pages and popup dialogs from other
 * threads. create must run first, because every other method relies on the frame it stores. It
 * sets the look and feel and builds the contents and the frame on the event thread. Pages are
 * swapped with invokeAndWait. Dialogs are opened on the event thread and their result is awaited
 * on the calling thread, which therefore blocks until the dialog closes. The end-user message
 * callback turns messages into single-button dialogs through the same path.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma.fc.core.startup.EndUserMessenger;
import com.velnenor.cs.ma3.updateservice.internal.ApplicationName;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.dialog.DialogResult;
import com.velnenor.cs.ma3.updateservice.ui.dialog.ErrorPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.dialog.SingleButtonPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.widget.WindowCloser;

import java.awt.Image;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/*
 * Main application window: creates the frame and shows pages and popup dialogs.
 */
public class USWindowImpl implements USWindowAccess {
    
    /**
     * Set inside create on the event thread. It is null before create, which showDialog and
     * showPage check for.
     */
    private USFrame aFrame;
    private USWindowContents aPageContents;
    private GlassPaneDialogDisplayer aDialogDisplayer;
    /**
     * Built at construction, but showing a message still needs create to have run.
     */
    private final EndUserMessenger aEndUserMessageCallback = new USMessageCallback();
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private ApplicationName aAppName;

    /**
     * Needs create to have run, since it dereferences aFrame.
     */
    public void setWindowCloser(WindowCloser pCloser) {
    	aFrame.setWindowCloser(pCloser);
    }

    public void create(final ApplicationName pAppName, final String pVersion, final Image pImage)
            throws EmmaRuntimeException {
        aAppName = pAppName;
        // create blocks the calling thread until the event thread has built the window.
        aLogger.debug("Called from: " + Thread.currentThread().getName());
        
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    for (UIManager.LookAndFeelInfo lLookAndFeelInfo : UIManager.getInstalledLookAndFeels()) {
                        // Nimbus is chosen only if it is installed; otherwise the current look and
                        // feel stays.
                        if ("Nimbus".equals(lLookAndFeelInfo.getName())) {
                            
                            // The color keys are stored before the look and feel is set, so Nimbus
                            // picks them up when it installs.
                            UIManager.put("nimbusBase", USColors.GREY_11);
                            UIManager.put("nimbusSelection", USColors.GREEN_2);
                            UIManager.put("nimbusSelectionBackground", USColors.GREEN_2);
                            UIManager.put("nimbusFocusedSelectionBackground", USColors.GREEN_2);
                            UIManager.put("nimbusFocus", USColors.GREEN_2);
                            
                            try {
                                UIManager.setLookAndFeel(lLookAndFeelInfo.getClassName());
                            } catch (Exception e) {
                                aLogger.warn(UpdateServiceErrorCodes.EC_B6_012,
                                        "Failed to set Nimbus look and feel: " + e.getMessage(), e);
                            }
                            break;
                        }
                    }
                    
                    // Runs after the look and feel is set, so it edits the input map of the
                    // installed one.
                    enableEnterForAllButtons();
                    
                    // The control refers to aFrame, which is assigned a few lines later; its
                    // methods are called only after that.
                    aPageContents = new USWindowContents(new WindowTitleBarControl() {
                        @Override
                        public void setCloseAllowed(boolean pState) {
                            aFrame.setCloseEnabled(pState);
                        }
                        
                        @Override
                        public void updateTitle(String pTitle) {
                            aFrame.setTitle(pTitle);
                        }
                    }, pAppName, pVersion);
                    
                    final JPanel lMainUI = aPageContents.getMainPanel();
                    
                    aFrame = new USFrame(pAppName.toString(), lMainUI);
                    aFrame.setIconImage(pImage);
                    aDialogDisplayer = new GlassPaneDialogDisplayer(aFrame);
                    aFrame.validate();
                }
            });
        } catch (Exception e) {
            // Both an interrupted wait and an exception thrown inside run end up here, wrapped in
            // the runtime exception.
            throw new EmmaRuntimeException("Failed to create MainUI: " + e.getMessage(), e);
        }
    }
    
    @Override
    public GlassPaneDialogDisplayer getDialogDisplayer() {
        return aDialogDisplayer;
    }
    
    @Override
    public void showWaitCursor(final boolean pShowWait) {
        // Blocks until the event thread has changed the cursor; failures are logged and then
        // ignored.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    aFrame.showWaitCursor(pShowWait);
                }
            });
        } catch (Exception e) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_013,
                    "Failed to toggle busy cursor: " + e.getMessage(), e);
        }

    }
    
    @Override
    public void showErrorDialog(String pMessage) {
    	// With an application name, the title is the name followed by a run of spaces; without
    	// one, the title is empty.
    	String lAppInfo = "";
    	if (aAppName != null) {
    		lAppInfo = aAppName.toString() + "           ";
    	}
        showErrorDialog(lAppInfo, pMessage);
    }
    
    @Override
    public void showErrorDialog(String pTitle, String pMessage) {
        ErrorPopupDialog lErrorDialog = new ErrorPopupDialog(pTitle, pMessage);
        showDialog(lErrorDialog);
    }
    
    @Override
    public DialogResult showDialog(final AbstractPopupDialog pDialog) {
        if (aFrame == null) {
            throw new IllegalStateException("Must create UI first");
        }

        // show() changes Swing components, so it runs on the event thread.
        FutureTask<Future<DialogResult>> lShowTask = new FutureTask<Future<DialogResult>>(
                new Callable<Future<DialogResult>>() {
                    @Override
                    public Future<DialogResult> call() throws Exception {
                        Future<DialogResult> lDialogFuture = aDialogDisplayer.show(pDialog);
                        pDialog.setFocus();
                        return lDialogFuture;
                    }
                });

        Future<DialogResult> lFuture = null;
        try {
            // invokeLater lets the event thread run show. The first get waits for that to finish,
            // and the second waits for the dialog to close. The first get can only finish once the
            // event thread runs the task, so callers are expected to be on another thread.
            SwingUtilities.invokeLater(lShowTask);
            lFuture = lShowTask.get();
            return lFuture.get();
        } catch (Exception e) {
            // Any failure, including interruption, is logged, and the method returns null instead
            // of a result.
            aLogger.error(UpdateServiceErrorCodes.EC_B6_014,
                    "Failed to show dialog: " + e.getMessage(), e);
        }
        return null;
    }
    
    @Override
    public void showPage(final USPagePanel pPage, final boolean pEnableExit) {
        if (aFrame == null) {
            throw new IllegalStateException("Must create UI first");
        }
        
        aLogger.debug("Showing page: " + pPage.getPageName());
        
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    // Order: close permission first, then the page in the center, then
                    // setDisplayed hands the page the contents as its context so it can fill the
                    // header and footer.
                    aPageContents.setCloseEnabled(pEnableExit);
                    aPageContents.setCenterPanel(pPage);
                    pPage.setDisplayed(aPageContents);
                }
            });
        } catch (Exception e) {
            aLogger.fatal(UpdateServiceErrorCodes.EC_B6_015,"Failed to set the page:" + pPage + ". " + e.getMessage(), e);
            // The error dialog goes through showDialog, so this thread blocks until the user
            // closes it.
            showErrorDialog("Application error",
                    "Update Service ran into a problem. \n" +
                    "Please restart the application, sorry for the inconvenience.");
        }
    }
    
    public EndUserMessenger getMessageCallback() {
        return aEndUserMessageCallback;
    }
    
    public void setTitle(String pTitle) {
       // Needs create to have run.
       aFrame.setTitle(pTitle);
    }

    private void enableEnterForAllButtons() {
        // Maps the Enter press and release to the button's "pressed" and "released" actions, so
        // Enter clicks a focused button. The change applies to every button that uses this
        // look-and-feel map.
        InputMap lInputMap = (InputMap) UIManager.get("Button.focusInputMap");

        lInputMap.put(KeyStroke.getKeyStroke("ENTER"), "pressed");
        lInputMap.put(KeyStroke.getKeyStroke("released ENTER"), "released");
    }
    
    private class USMessageCallback implements EndUserMessenger {
        
        @Override
        public void showMessage(MessageType pMessageType, String pTitle, String pMessage) {
            if (pTitle == null) {
                pTitle = "";
            }
            
            SingleButtonPopupDialog lDialog = new SingleButtonPopupDialog(pMessageType, pTitle, pMessage);
            
            showDialog(lDialog);
        }
    }
}
