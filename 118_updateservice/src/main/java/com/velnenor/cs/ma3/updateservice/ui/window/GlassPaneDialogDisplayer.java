/*
 * Shows a popup dialog inside the frame by installing a dimming glass pane around it. It then
 * waits for the dialog to close on a separate thread and afterwards puts an empty glass pane back.
 * show changes the frame, so it runs on the event thread. The returned future completes with the
 * dialog's result once waitForClose returns.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

import com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.dialog.DialogResult;
import com.velnenor.cs.ma3.updateservice.ui.dialog.PopupDialogDisplayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class GlassPaneDialogDisplayer implements PopupDialogDisplayer {
    private final JFrame aFrame;
    
    GlassPaneDialogDisplayer(JFrame pFrame) {
        aFrame = pFrame;
    }
    
    @Override
    public Future<DialogResult> show(final AbstractPopupDialog pUSPopupDialog) {
        JComponent lComponent = pUSPopupDialog.create();
        DimmedGlassPane lGlassPane = new DimmedGlassPane(lComponent);
        aFrame.setGlassPane(lGlassPane);
        aFrame.getGlassPane().setVisible(true);
        // Focus is requested only after the glass pane has been made visible.
        pUSPopupDialog.setFocus();
        
        // This runs on a new single-thread executor, so the blocking waitForClose does not hold up
        // the event thread.
        FutureTask<DialogResult> lTask = new FutureTask<DialogResult>(new Callable<DialogResult>() {
            @Override
            public DialogResult call() {
                DialogResult lDialogResult = pUSPopupDialog.waitForClose();
                
                // Restoring the glass pane touches Swing, so it is handed back to the event
                // thread. It may run after the future has already delivered the result.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        aFrame.getGlassPane().setVisible(false);
                        aFrame.setGlassPane(new EmptyGlassPane());
                    }
                });
                
                return lDialogResult;
            }
        });
        
        ExecutorService lExecutorService = Executors.newSingleThreadExecutor();
        lExecutorService.execute(lTask);
        return lTask;
    }
    
    /**
     * Transparent pane installed when a dialog closes, which drops the dimmed pane and the dialog
     * inside it.
     */
    private static final class EmptyGlassPane extends JPanel {
        
        private static final long serialVersionUID = 1L;
        
        EmptyGlassPane() {
            setOpaque(false);
        }
    }
}
