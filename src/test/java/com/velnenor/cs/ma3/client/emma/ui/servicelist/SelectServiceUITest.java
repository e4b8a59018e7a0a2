package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma3.client.emma.ClientWorkbench;

import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the choosing of a service when the session ends meanwhile: the session's thread aborts the selection and
 * waits for the display's thread to close the filter's drop-down, without holding the selection that the display's
 * thread takes when a button or double-click selects (else the two threads wait for each other).
 */
public class SelectServiceUITest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testAbortWaitsForTheDisplayWithoutHoldingTheSelection() throws Exception {
        Assert.assertEquals("selection free", ClientWorkbench.run(aTmp, AbortSelection.class));
    }

    /**
     * Aborts the selection from another thread and tells whether that thread holds the selection while it waits
     * for the display's thread.
     */
    public static class AbortSelection extends ClientWorkbench {
        @Override
        protected String doJob(IWorkbenchWindow pWindow) throws Exception {
            SelectServiceUI vUI = new SelectServiceUI(pWindow.getShell(), false, null);
            Thread vAbort = new Thread(vUI::abortServiceSelection);
            vAbort.start();
            ThreadInfo vWaiting;
            do {
                Thread.sleep(10);
                vWaiting = ManagementFactory.getThreadMXBean().getThreadInfo(new long[] {vAbort.getId()}, true,
                    false)[0];
            } while (vWaiting != null && Arrays.stream(vWaiting.getStackTrace())
                .noneMatch(pFrame -> "syncExec".equals(pFrame.getMethodName())));
            String vResult = vWaiting == null ? "no wait" : Arrays.stream(vWaiting.getLockedMonitors())
                .map(MonitorInfo::getClassName).anyMatch(pClass -> pClass.endsWith(".ServiceSelectionResult"))
                    ? "selection held" : "selection free";
            while (vAbort.isAlive()) {
                if (!Display.getCurrent().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            return vResult;
        }
    }
}
