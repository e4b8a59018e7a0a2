package com.velnenor.cs.ma3.client.emma.ui.util;

import com.velnenor.cs.ma3.client.emma.ClientWorkbench;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards what the client tells on its status bar, as Collect Log Files tells where it wrote the zip: a
 * message of the StatusLine is shown whole by the status bar's StatusLabel.
 */
public class StatusLineTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testAStatusMessageIsShownWholeOnTheStatusBar() throws Exception {
        Assert.assertEquals("Log files collected in /tmp/logs.zip, shown whole",
            ClientWorkbench.run(aTmp, StatusMessage.class));
    }

    /**
     * Sets a message as the client's handlers do, and tells how the status bar shows it.
     */
    public static class StatusMessage extends ClientWorkbench {
        @Override
        protected String doJob(IWorkbenchWindow pWindow) throws Exception {
            // The P2P status contribution, which hands the broker on in the client, has no P2P controller here.
            StatusLine.getInstance().init(pWindow.getService(IEventBroker.class));
            StatusLine.getInstance().setInfoMessage("Log files collected in /tmp/logs.zip");
            while (Display.getCurrent().readAndDispatch()) {
                // Sends the message and lays the status bar out.
            }
            Label vLabel = (Label) find(pWindow.getShell(), pControl -> pControl instanceof Label
                && "Log files collected in /tmp/logs.zip".equals(((Label) pControl).getText()));
            return vLabel == null ? "not shown" : vLabel.getText() + (vLabel.getSize().x
                >= vLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x ? ", shown whole" : ", cut");
        }
    }
}
