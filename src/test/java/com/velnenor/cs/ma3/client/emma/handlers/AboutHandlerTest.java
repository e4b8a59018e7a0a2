package com.velnenor.cs.ma3.client.emma.handlers;

import com.velnenor.cs.ma3.client.emma.ClientWorkbench;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the About dialog: Help > About, the menu's ActionFactory.ABOUT action, runs the project's AboutHandler, whose
 * dialog shows the client's version and the texts of the licences folder, rather than the platform's About dialog.
 */
public class AboutHandlerTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testHelpAboutShowsTheVersionAndTheLicences() throws Exception {
        String vShown = ClientWorkbench.run(aTmp, HelpAbout.class);

        Assert.assertTrue(vShown, vShown.startsWith("com.velnenor.cs.ma3.client.emma.dialogs.AboutDialog: Emma"));
        Assert.assertTrue(vShown, vShown.contains("Version: 1.2.3"));
        Assert.assertTrue(vShown, vShown.contains("library-licence.txt\n\nLicence text"));
    }

    /**
     * Runs the Help menu's About action, and gives the dialog's class and text.
     */
    public static class HelpAbout extends ClientWorkbench {
        private String aShown;

        @Override
        protected String doJob(IWorkbenchWindow pWindow) {
            Display.getCurrent().asyncExec(() -> closeDialog(pWindow));
            ActionFactory.ABOUT.create(pWindow).run();
            return aShown;
        }

        private void closeDialog(IWorkbenchWindow pWindow) {
            for (Shell vShell : Display.getCurrent().getShells()) {
                if (vShell.getData() instanceof Window && vShell != pWindow.getShell()) {
                    Control vText = find(vShell, Text.class::isInstance);
                    aShown = vShell.getData().getClass().getName() + ": "
                        + (vText == null ? null : ((Text) vText).getText());
                    vShell.close();
                    return;
                }
            }
            Display.getCurrent().asyncExec(() -> closeDialog(pWindow));
        }
    }
}
